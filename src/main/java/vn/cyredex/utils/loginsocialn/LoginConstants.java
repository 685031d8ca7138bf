/*
 * Error codes passed to onLoginFailed; the Google helper treats ERR_USER_RECOVER_AUTH as silent
 * because a recovery screen is shown instead.
 */
package vn.cyredex.utils.loginsocialn;

public class LoginConstants {
	final static public int ERR_USER_RECOVER_AUTH			= 1001;
	final static public int ERR_GOOGLE_AUTH						= 1002;
	final static public int ERR_NETWORK_ERR						= 1003;
	final static public int ERR_PARSE_RESULT					= 1004;
	final static public int ERR_REJECT_PICK_EMAIL_ACC			= 1005;
	final static public int ERR_CANNOT_GET_EMAIL				= 1006;
	final static public int ERR_USER_CANCEL_AUTH				= 1007;
	final static public int ERR_LOGIN_FAILED					= 1008;
	final static public int ERR_LOGIN_CANCELED					= 1009;	
}
