/*
 * Fourteen keys, each fixed to a value string and a KeyAction. The ten digit keys carry their
 * digit and add, while cancel, sure, del and forget carry an empty value and their own action.
 */
package com.ralmerex.util;

/**
 * Keys of the pay-password keyboard: the digit keys add their value, the others act.
 */
public enum PayKey {
	zero("0", KeyAction.add), one("1", KeyAction.add), two("2", KeyAction.add), three("3", KeyAction.add),
	four("4", KeyAction.add), five("5", KeyAction.add), sex("6", KeyAction.add), seven("7", KeyAction.add),
	/**
	 * These four keys are told apart only by getAction().
	 */
	eight("8", KeyAction.add), nine("9", KeyAction.add), cancel("", KeyAction.cancel), sure("", KeyAction.sure),
	del("", KeyAction.delete), forget("", KeyAction.forget);

	public enum KeyAction {
		add, delete, cancel, sure, longClick, forget
	}

	private String value;
	private KeyAction action;

	PayKey(String value, KeyAction action) {
		this.value = value;
		this.action = action;
	}

	public String getValue() {
		return value;
	}

	public KeyAction getAction() {
		return action;
	}
}
