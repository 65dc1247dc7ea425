/*
 * Pairs an exact model string with its warning message resource.
 */
package com.selnoto.emu.freends.data;

class ModelMessage
{
	public ModelMessage(String model, int messageId)
	{
		this.model = model;
		this.messageId = messageId;
	}

	public String model;
	public int messageId;
}
