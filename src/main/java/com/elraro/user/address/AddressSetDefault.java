package com.elraro.user.address;

import com.elraro.user.account.HttpResult;
import com.elraro.user.data.UserCmdDefine;

/**
 * Map the cmd about address.
 * getInstance use the request to do the HTTP things.
 */public class AddressSetDefault extends AddressRequest{
	public AddressSetDefault(byte[] bs){
		super(bs);
		cmd = UserCmdDefine.UserAddressCmd.SET_DEFAULT_ADDRESS;
	}

	public HttpResult get(){
		return SkyAddressManager.getInstance().setDefaultAddr(body);
	}
}
