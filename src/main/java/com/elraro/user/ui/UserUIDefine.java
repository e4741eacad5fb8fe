package com.elraro.user.ui;

/**
 * Constants travel as intent extras through toString and are parsed back by name, so renaming one
 * breaks that round trip.
 */
public class UserUIDefine {
	
	public enum UserLoadingType {

		// 登陆
		Login,

		// 绑定
		Bind,

		// 解绑
		UnBind,

		// 获取Auth Token
		AuthToken;

	}

	public enum UserConfirmType {
		// 本地与云端账户不一致
		Inconsistent,

		// 云端已绑定
		HasBind,
		
		// 本地解绑
		UnBind;
	}

	public enum UserFloatUIType {

		// 正在加载
		Loading,

		// 界面操作确认
		Confirm,

		// 界面需要收起来
		Finish;
	}
}
