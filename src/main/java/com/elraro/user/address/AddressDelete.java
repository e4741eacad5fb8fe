package com.elraro.user.address;

import com.elraro.user.account.HttpResult;
import com.elraro.user.data.UserCmdDefine;

/**
 * Map the cmd about address.
 * getInstance use the request to do the HTTP things.
 */public class AddressDelete extends AddressRequest{
	public AddressDelete(byte[] bs){
		super(bs);
		cmd = UserCmdDefine.UserAddressCmd.DELETE_ADDRESS;
	}

	public HttpResult get(){
		return SkyAddressManager.getInstance().deleteAddr(body);
	}
}
