/*
 * Deletes the origin, then renames the destination onto its path; no rename happens if deleting
 * fails.
 */
package com.melnolor.assistantTool;

import java.io.File;

class OverWritePolicyImp extends AbsOverWriteFilePolicy
{

	OverWritePolicyImp(File originFile, File destFile)
	{
		super(originFile, destFile);
	}

	@Override
	public boolean overWrite()
	{
		if(originFile.delete())
			return destFile.renameTo(originFile);
		return false;
	}

	
}
