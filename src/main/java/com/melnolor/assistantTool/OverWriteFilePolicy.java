/*
 * Names the two policy keys and the operation each policy carries out.
 */
package com.melnolor.assistantTool;

interface OverWriteFilePolicy
{
	String OVER_WRITE="replace";
	String RENAME="rename";
	String[] POLICY_NAMES={OVER_WRITE,RENAME};
	public boolean overWrite();
}
