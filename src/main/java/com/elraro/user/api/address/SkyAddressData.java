/*
 * Carries one address book entry across IPC: SkyAddressList fills it from the server's JSON, and
 * the byte constructor rebuilds it from the serialized form by copying each field of the
 * deserialized copy into the new object. Fields named after the JSON keys are plain public values,
 * so a receiver reads them directly.
 */
package com.elraro.user.api.address;

import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;

import java.io.Serializable;

/**
 * One address of the address book; its byte form is the serialized object.
 */
public class SkyAddressData implements Serializable {
    private static final long serialVersionUID = 1L;

    public long addressId;
    public int isDefault;
    public String address, addressName, bestTime, cityCn, consignee, districtCn, email, mobile, provinceCn,
            signBuilding, tel;
    public int city, country, district, province, zipcode;

    public SkyAddressData() {
    }

    /**
     * When toObject answers null, no field is copied and the entry keeps its defaults, 0 for the
     * numbers and null for the strings, so a caller gets a blank address instead of a null object.
     */
    public SkyAddressData(byte[] data) {
        SkyAddressData d = SkyObjectByteSerialzie.toObject(data, SkyAddressData.class);
        if (d != null) {
            addressId = d.addressId;
            isDefault = d.isDefault;
            address = d.address;
            addressName = d.addressName;
            bestTime = d.bestTime;
            cityCn = d.cityCn;
            consignee = d.consignee;
            districtCn = d.districtCn;
            email = d.email;
            mobile = d.mobile;
            provinceCn = d.provinceCn;
            signBuilding = d.signBuilding;
            tel = d.tel;
            city = d.city;
            country = d.country;
            district = d.district;
            province = d.province;
            zipcode = d.zipcode;
        }
    }

    /**
     * The text form leaves out mobile, tel, email, signBuilding, zipcode and the ...Cn names.
     */
    @Override
    public String toString() {
        return "SkyAddressData [addressId=" + addressId + ", isDefault=" + isDefault + ", addressName=" + addressName
                + ", consignee=" + consignee + ", country=" + country + ", province=" + province + ", city=" + city
                + ", district=" + district + ", address=" + address + ", bestTime=" + bestTime + "]";
    }
}
