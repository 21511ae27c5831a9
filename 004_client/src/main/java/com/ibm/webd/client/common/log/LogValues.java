/*
 * Defines integer status codes for log messages: 0 for success, negatives for errors, 100 to 113
 * for information, and 200 to 211 for warnings.
 */
package com.ibm.webd.client.common.log;

public interface LogValues {
    /**
     * lmessage.sendMsg retries a failed server send only when status is below 100 or at least 200.
     * So SUCCESS, every E_ code and every W_ code is retried, while the I_ codes from 100 to 113
     * are sent once.
     */
    final static int	SUCCESS							= 0,
// Errors
			E_ABORT_BUNDLE					= -1,
			E_FREESPACE						= -2,
			E_PREREQ						= -3,
			E_USER_CANCEL					= -4,
			E_REBOOT_NOT_OK					= -5,
			E_FAIL_POSTINSTALL				= -6,
			E_CANCEL_POSTINSTALL			= -7,
			E_DOWNLOAD_EXCEPTION			= -8,
			E_DOWNLOAD_ERROR				= -9,
			E_FAIL_OS_CHECK					= -10,
			E_PREINSTALL_EXCEPTION			= -11,
			E_INSTALL_EXCEPTION				= -12,
			E_FAIL_DOWNLOAD					= -13,
			E_CANCEL_DOWNLOAD				= -14,
			E_FAIL_AGENT					= -15,
			E_CANCEL_INSTALL				= -16,
			E_FAIL_CREATE_TEMP				= -17,
			E_EXEC_ERROR					= -18,
			E_GET_REMOTE_DIR				= -19,
			E_FILE_NOT_EXIST				= -20,
			E_FAIL_FIND_PACKAGE_STAMPFILE	= -21,
			E_FAIL_CREATE_PACKAGE_STAMPFILE	= -22,
			E_CANCEL_WAIT_STAMPFILE			= -23,
			E_SKIP_WAIT_STAMPFILE			= -24,
			E_FAIL_DOWNLOAD_INSTALL			= -25,
			E_FAIL_DOWNLOAD_COMPANION		= -26,
			E_FAIL_DOWNLOAD_CHECKFREE		= -27,
			E_FAIL_INSUFFICIENT_BANDWIDTH	= -28,

// Warnings
			W_FAIL_CREATE_BUNDLE_STAMPFILE	= 200,
			W_PREINSTALL_FAIL				= 201,
			W_PREINSTALL_CANCEL				= 202,
			W_FAIL_PREINSTALL				= 207,
			W_CANCEL_PREINSTALL				= 208,
			W_EXEC_RETURN_NONZERO			= 209,
			W_CLIENT_INSTALL_RC_NONZERO		= 210,
			W_EXPECTED_REBOOT_NEVER_HAPPENED= 211,
// Additional information
			I_BEGIN_BUNDLE					= 100,
			I_BEGIN_PACKAGE					= 101,
			I_SKIP_PACKAGE					= 102,
			I_CREATE_BUNDLE_STAMPFILE		= 103,
			I_EXPECT_REBOOT					= 104,
			I_CREATE_PACKAGE_STAMPFILE		= 105,
			I_FIND_PACKAGE_STAMPFILE		= 106,
			I_CLIENT_REBOOT					= 107,
			I_CLIENT_ALREADY_INSTALLED		= 108,
			I_CLIENT_INSTALL_RC_ZERO		= 109,
			I_CLIENT_PREREQ_RC_ZERO			= 110,
			I_CLIENT_PREINSTALL_RC_ZERO		= 111,
			I_CLIENT_POSTINSTALL_RC_ZERO	= 112,
			I_CLIENT_PACKAGE_DEFERRED		= 113;

	/**
	 * At 1 this value falls below 100, so a message sent with it would be retried.
	 */
	final static int	F_ALREADY_INSTALLED				= 1;

}
