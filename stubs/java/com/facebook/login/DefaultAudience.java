// Stand-in for the Facebook SDK's com.facebook.login.DefaultAudience: own code, not the real library.
package com.facebook.login;

public enum DefaultAudience { FRIENDS }
