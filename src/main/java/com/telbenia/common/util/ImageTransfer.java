/*
 * Converts every jpg, png and gif file under a source directory tree into a chosen format with
 * ImageIO, rebuilding the subdirectory layout under a destination directory. Callers set the
 * source, the destination and the format, then call transfer, which refuses to run while any of
 * the three is unset. transferDirectory mirrors each subdirectory before descending into it and
 * hands each image file to transferFile, which replaces any existing output. The boolean results
 * combine so that true means every step succeeded.
 */
package com.telbenia.common.util;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class ImageTransfer {
    private File fSrcDirectory = null;
    private File fDstDirectory = null;
    private String sFormat = null;

    public ImageTransfer() {
    }

    /**
     * The File is kept even when the path is missing, so transfer treats it as set and the walk
     * later fails.
     */
    public boolean setSrcDirectory(String dir) {
        fSrcDirectory = new File(dir);
        if(fSrcDirectory.exists() == false) {
            return false;
        }
        return true;
    }

    public boolean setDstDirectory(String dir) {
        fDstDirectory = new File(dir);
        if(fDstDirectory.exists() == false) {
            // mkdir makes only the last path element, so the parent must already exist.
            if(fDstDirectory.mkdir() == false) {
                return false;
            }
        }
        return true;
    }

    public void setFormat(String format) {
        sFormat = format;
    }

    private boolean transferFile(String srcName, String dstName) {
        try {
            File inFile = new File(srcName);
            // ImageIO.read returns null for data no reader understands; the write then throws, and
            // the catch returns false.
            BufferedImage image = ImageIO.read(inFile);
            File outFile = new File(dstName);
            if(outFile.exists() == true) {
                outFile.delete();
            }
            // No writer for the format and the image, e.g. jpg for an image with alpha, makes no file.
            if(ImageIO.write(image, sFormat, outFile) == false) {
                System.err.println(dstName + " is not created!!!");
                return false;
            }
            
            System.out.println(dstName + " is created!!!");
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public boolean transferDirectory(String pathName) {
        boolean bResult = true;
        try {
            File fDirectory = new File(pathName);
            // listFiles is null when the path is not a readable directory, which ends in the catch
            // with false.
            File[] listFiles = fDirectory.listFiles();
            for(int i = 0; i < listFiles.length; i++) {
                if(listFiles[i].isDirectory() == true) {
                    String srcName = listFiles[i].getPath();
                    // With source /a/t and entry /a/t/x, nIndex is 4 and substring(5) is x, so the
                    // mirror directory is dst/x.
                    int nIndex = srcName.lastIndexOf(fSrcDirectory.getPath()) + fSrcDirectory.getPath().length();
                    String dstName = fDstDirectory.getPath() + File.separator + srcName.substring(nIndex+1);
                    File dDirectory = new File(dstName);
                    if(dDirectory.exists() == false) {
                        if(dDirectory.mkdir() == false) {
                            // A subdirectory that cannot be made stops this level at once and
                            // skips its remaining entries.
                            return false;
                        }
                    }
                    // A failure in a subdirectory does not stop this level, but makes its result
                    // false.
                    if(transferDirectory(srcName) == false) {
                        bResult = false;
                    }
                } else if(listFiles[i].isFile() == true) {
                    String srcName = listFiles[i].getPath();
                    int nIndex = srcName.lastIndexOf(fSrcDirectory.getPath()) + fSrcDirectory.getPath().length();
                    // A name without a dot gives nDot -1, so the whole path becomes the format and
                    // the file is skipped.
                    int nDot = srcName.lastIndexOf(".");
                    String srcFormat = srcName.substring(nDot+1);
                    if((srcFormat.compareToIgnoreCase("jpg") == 0) || (srcFormat.compareToIgnoreCase("png") == 0) || (srcFormat.compareToIgnoreCase("gif") == 0)) {
                        // For /a/t/x/y.png converted to jpg, nIndex is 4 and the output name is
                        // dst/x/y.jpg.
                        String dstName = fDstDirectory.getPath() + File.separator + srcName.substring(nIndex+1, nDot) + "." + sFormat;
                        // A failed conversion makes the result false; other files are still
                        // processed.
                        if(transferFile(srcName, dstName) == false) {
                            bResult = false;
                        }
                    }
                }
            }
            return bResult;
        } catch(Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    public boolean transfer() {
        if(fSrcDirectory == null) {
            System.err.println("SrcDirectory is not set!!!!");
            return false;
        }
        if(fDstDirectory == null) {
            System.err.println("DstDirectory is not set!!!!");
            return false;
        }
        if(sFormat == null) {
            System.err.println("Format is not set!!!!");
            return false;
        }
        
        return transferDirectory(fSrcDirectory.getPath());
    }

    public static void main(String[] args) {
        ImageTransfer transfer = new ImageTransfer();
        transfer.setSrcDirectory("C:/Program Files/Tomcat 5.5/webapps/SGisService/tilemap");
        transfer.setDstDirectory("C:/Program Files/Tomcat 5.5/webapps/SGisService/tilemapjpg");
        transfer.setFormat("jpg");
        transfer.transfer();        
    }

}
