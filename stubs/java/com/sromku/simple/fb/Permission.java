// Stand-in for the Simple Facebook library (com.sromku.simple.fb): small own code written from its
// callers, not the real library.
package com.sromku.simple.fb;

public enum Permission { EMAIL, USER_FRIENDS, USER_BIRTHDAY, PUBLISH_ACTION }
