/*
 * A page of MemberRecord rows, with no members of its own.
 */
package com.ralmerex.model;

public class MemberData extends PageData<MemberRecord> {
}
