/*
 * Wraps zip4j to extract an archive into a directory, using a password when it is encrypted, and
 * to pack a folder into a new archive named after the current time. OS flags set at construction
 * choose the separator that zip() puts between the target directory and the file name. unzip()
 * logs and rethrows failures, while zip() logs them and returns normally.
 */
package JallaTro;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.lang3.SystemUtils;

public class ZipUtility {
	
	/**
	 * Both flags are filled from SystemUtils in the constructor; when neither matches, zip()
	 * leaves the separator empty.
	 */
	boolean isLinux = false;
	boolean isWindows = false;
	
	public ZipUtility() {
		isLinux = SystemUtils.IS_OS_LINUX;	
		isWindows = SystemUtils.IS_OS_WINDOWS;
	}
	
    public void unzip(String zipFilePath, String saveDir, String zipPassword) throws ZipException {
        try {
            // Open the ZIP file
            ZipFile zipFile = new ZipFile(zipFilePath);

            // If the ZIP file is encrypted, set the password
            if (zipFile.isEncrypted()) {
                // The password is applied only when the archive reports encryption, so zipPassword
                // is ignored for plain archives.
                zipFile.setPassword(zipPassword);
            }

            // Extract all files to the destination directory
            zipFile.extractAll(saveDir);

            System.out.println("Files extract completato");
        } catch (ZipException ex) {
        	JallaTro_2.log.error("Class:UnzipUtility - unzip() - " + ex);
        	// Rethrown after logging so the caller still sees the failure.
        	throw ex;
        }
    }

	public void zip(String path, String dir2zip) {
        try {
        	String sep="";
        	if (isWindows) {
        		sep= "\\";
        	}
        	if (isLinux) {
        		sep= "/";
        	}
        	
        	// Day, month and year, then hour, minute and second joined by underscores; two calls
        	// within the same second yield the same name.
        	DateTimeFormatter formatter =  DateTimeFormatter.ofPattern("ddMMyyyy_HH_mm_ss");
        	LocalDateTime today = LocalDateTime.now();
        	String formattedDateTime = today.format(formatter);
        	
        	// Appended straight to dir2zip, so a trailing separator on dir2zip gives a doubled
        	// separator.
        	String nameZipFile= sep+formattedDateTime+".zip";
        	
        	
            //initialize ZipFile
            ZipFile zipFile = new ZipFile(dir2zip+nameZipFile);
            //folder to add
            String folderToAdd= path;
            // Initiate Zip Parameters which define various properties such
            // as compression method, etc.
            ZipParameters parameters = new ZipParameters();

            // set compression method
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);

            // set compression level
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
            zipFile.addFolder(folderToAdd, parameters);
       
        }catch (Exception ex) {
        	// Every exception is logged and swallowed, so the caller gets no signal that zipping
        	// failed.
        	JallaTro_2.log.error("Class:UnzipUtility - zip() - " + ex);
        }
    }
	
}
