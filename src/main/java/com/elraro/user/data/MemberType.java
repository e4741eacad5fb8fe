/*
 * The three kinds of member data an item can belong to.
 */
package com.elraro.user.data;

public enum MemberType {
    RECORD,
    COLLECT,
    SHARE,
}
