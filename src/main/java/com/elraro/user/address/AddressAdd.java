package com.elraro.user.address;

import com.elraro.user.account.HttpResult;
import com.elraro.user.data.UserCmdDefine;

/**
 * Map the cmd about address.
 * getInstance use the request to do the HTTP things.
 */public class AddressAdd extends AddressRequest{
	public AddressAdd(byte[] bs){
		super(bs);
		cmd = UserCmdDefine.UserAddressCmd.ADD_ADDRESS;
	}

	public HttpResult get(){
		return SkyAddressManager.getInstance().addAddr(body);
	}
}
