/*
 * Read-only settings: an access key id and secret, a security token, and an int videoSize, all
 * without setters.
 */
package com.ralmerex.model;

public class OssConfig {

	private String accessKeyId;
	private String accessKeySecret;
	private String securityToken;
	private int videoSize;

	public String getAccessKeyId() {
		return accessKeyId;
	}

	public String getAccessKeySecret() {
		return accessKeySecret;
	}

	public String getSecurityToken() {
		return securityToken;
	}

	public int getVideoSize() {
		return videoSize;
	}
}
