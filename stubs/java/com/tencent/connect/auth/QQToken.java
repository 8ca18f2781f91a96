/*
 * Stand-in for QQ Connect's session token (com.tencent.connect.auth.QQToken), part of a sign-in service
 * that cannot be had: the token of a session with no signed-in user.
 */
package com.tencent.connect.auth;

public class QQToken {
}
