/*
 * Names the two registration identities and the string codes they are sent as;
 * PersonalProfileEntity.identity holds the same codes.
 */
package com.braretor.asst.common.enums;

/**
 * 注册身份：店长 "1"，店员 "2"。
 */
public enum UserRegisterType {

    TYPE_MANAGER("1"), TYPE_STAFF("2");

    private String code;

    private UserRegisterType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
