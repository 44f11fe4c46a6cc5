// Stand-in for the host's login record.
package com.drametia.workbench.extend.security.protect;

import java.util.Date;

public class LoginInfo {

	private String keyId;
	private String keyType;
	private Date loginDate;
	private String verInfo;
	private Date useFirstDateTime;
	private Date useLastDateTime;

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public String getKeyType() {
		return keyType;
	}

	public void setKeyType(String keyType) {
		this.keyType = keyType;
	}

	public Date getLoginDate() {
		return loginDate;
	}

	public void setLoginDate(Date loginDate) {
		this.loginDate = loginDate;
	}

	public String getVerInfo() {
		return verInfo;
	}

	public void setVerInfo(String verInfo) {
		this.verInfo = verInfo;
	}

	public Date getUseFirstDateTime() {
		return useFirstDateTime;
	}

	public void setUseFirstDateTime(Date useFirstDateTime) {
		this.useFirstDateTime = useFirstDateTime;
	}

	public Date getUseLastDateTime() {
		return useLastDateTime;
	}

	public void setUseLastDateTime(Date useLastDateTime) {
		this.useLastDateTime = useLastDateTime;
	}
}
