/*
 * A page of MessageEntity rows, with no members of its own.
 */
package com.ralmerex.model;

public class MessageData extends PageData<MessageEntity> {
}
