// Stand-in for com.umeng.socialize.bean.SocializeEntity of the share and third-party sign-in SDK
// (not served): the entity handed to client listeners; it carries nothing here.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
