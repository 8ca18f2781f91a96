/*
 * Groups the result events that LoginEngine posts on the EventBus, one inner class per request
 * type, each carrying a success flag and mostly a message for display through BaseEvent. The
 * classes are non-static inner classes, so they are created through an enclosing instance, as in
 * loginEvent.new Login(...).
 */
package com.galvivel.galvivel.engine.login;

import com.galvivel.galvivel.engine.BaseEvent;

public class LoginEvent {
	public class CheckCount extends BaseEvent {

		public CheckCount(boolean isSuccess) {
			super(isSuccess);
		}

	}

	public class Login extends BaseEvent {

		public Login(boolean isSuccess, String toastStr) {
			super(isSuccess, toastStr);
		}

	}

	public class CheckCode extends BaseEvent {
		/**
		 * 0 for an error, 1 for the registration flow, 2 for password recovery, as set by
		 * LoginEngine.getCheckCode.
		 */
		private int status;

		public int getStatus() {
			return status;
		}

		public CheckCode(boolean isSuccess, String toastStr,int status) {
			super(isSuccess, toastStr);
			this.status = status;
		}

	}

	public class VerifyCode extends BaseEvent {

		private int status;
		/**
		 * Filled only for a successful password-recovery check; empty otherwise.
		 */
		private String userId;

		public int getStatus() {
			return status;
		}

		public String getUserId() {
			return userId;
		}

		public VerifyCode(boolean isSuccess, String toastStr, int status,
				String userId) {
			super(isSuccess, toastStr);
			this.status = status;
			this.userId = userId;
		}

	}

	public class WriteRegisInfo extends BaseEvent {

		public WriteRegisInfo(boolean isSuccess, String toastStr) {
			super(isSuccess, toastStr);
		}

	}

	public class FindPwd extends BaseEvent {

		public FindPwd(boolean isSuccess, String toastStr) {
			super(isSuccess, toastStr);
		}

	}
}
