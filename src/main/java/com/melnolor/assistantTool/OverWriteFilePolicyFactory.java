/*
 * Maps a policy name to the policy object for an origin and destination file.
 */
package com.melnolor.assistantTool;

import java.io.File;

class OverWriteFilePolicyFactory
{
	OverWriteFilePolicy getOverWriteFilePolicy(String policy,File originFile,File destFile)
	{
		OverWriteFilePolicy overWriteFilePolicy=null;
		// An unmatched name returns null; a null name throws NullPointerException from the string
		// switch.
		switch(policy)
		{
		case OverWriteFilePolicy.OVER_WRITE:
			overWriteFilePolicy=new OverWritePolicyImp(originFile, destFile);
			break;
		case OverWriteFilePolicy.RENAME:
			overWriteFilePolicy=new RenameFilePolicyImp(originFile, destFile);
			break;
		}
		return overWriteFilePolicy;
	}
}
