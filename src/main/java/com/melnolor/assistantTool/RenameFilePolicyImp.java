package com.melnolor.assistantTool;

import java.io.File;

class RenameFilePolicyImp extends AbsOverWriteFilePolicy
{

	RenameFilePolicyImp(File originFile, File destFile)
	{
		super(originFile, destFile);
	}

	@Override
	public boolean overWrite()
	{
		String originFileName=originFile.getName();
		String uniqueFileName=originFile.getName();
		int index=1;
		// The first free name wins. For example, "a.txt" becomes "copy (1)a.txt" in the origin's
		// directory, or "copy (2)a.txt" when that is taken.
		while(new File(originFile.getParentFile(), uniqueFileName).exists())
		{
			uniqueFileName="copy ("+index+")"+originFileName;
			index++;
		}
		return destFile.renameTo(new File(originFile.getParentFile(), uniqueFileName));
	}

}
