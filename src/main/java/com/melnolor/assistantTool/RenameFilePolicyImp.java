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
		// The new name always differs, so this runs once. For example, "a.txt" becomes "copy
		// (1)a.txt" in the origin's directory.
		while(uniqueFileName.equals(originFileName))
		{
			uniqueFileName="copy ("+index+")"+originFileName;
			index++;
		}
		return destFile.renameTo(new File(originFile.getParentFile(), uniqueFileName));
	}

}
