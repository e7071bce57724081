/*
 * Holds the source and destination files that concrete overwrite policies share, assigned by the
 * constructor.
 */
package com.melnolor.assistantTool;

import java.io.File;

abstract class AbsOverWriteFilePolicy implements OverWriteFilePolicy {

    File  originFile,
          destFile;

    AbsOverWriteFilePolicy(File originFile, File destFile){
        this.originFile = originFile;
        this.destFile = destFile;
    }

}
