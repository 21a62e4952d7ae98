/*
 * Pairs an instruction text with a rule text, both kept as plain strings with no processing.
 */
package com.ralmerex.model;

public class InstructionRule {

	private String instruction;//说明
	private String rule;//规则
	public String getInstruction() {
		return instruction;
	}
	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}
	public String getRule() {
		return rule;
	}
	public void setRule(String rule) {
		this.rule = rule;
	}
	
	
}
