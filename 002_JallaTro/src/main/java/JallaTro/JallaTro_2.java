/*
 * Applies a client update: it derives the client directory from the working directory, finds an
 * update zip under its "upd" folder, and extracts it into the client directory with ZipUtility. On
 * success it shows a completion dialog and exits; on any exception it shows the error in a dialog
 * and logs it.
 */
package JallaTro;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import org.apache.commons.lang3.SystemUtils;
import org.apache.log4j.Logger;

import vin.Uility.ParametersLoader;

public class JallaTro_2 {

	public static Logger log = Logger.getLogger(JallaTro_2.class.getName());
	ParametersLoader param = null;

	public static void main(String[] args) {
		String workingDir = "";
		try {
			boolean isWindows = SystemUtils.IS_OS_WINDOWS;
			String br= "";
			if (isWindows) {
				br="\\";
			} else {
				br = "/";
			}
			JProgressBar progressBar= new JProgressBar(); 
			progressBar.setVisible(true);
			progressBar.setIndeterminate(true); 
			
			workingDir = System.getProperty("user.dir");
			// Replaces every occurrence of "clientUpd", so "/app/clientUpd" becomes "/app/client";
			// if the text is absent, the path is left unchanged.
			String dirClient= workingDir.replace("clientUpd","client");
			String pathToBackup="";
			String fileZipServer= "";
			pathToBackup= dirClient+br+"upd";
			// Files.walk also descends into subfolders, and it throws IOException if the folder is
			// missing.
			List<File> filesInFolder = Files.walk(Paths.get(pathToBackup))
			        .filter(p-> p.toString().endsWith(".zip"))
			        .map(Path::toFile)
			        .collect(Collectors.toList());
			
			for (int i = 0; i < filesInFolder.size(); i++) {
				// indexOf > 0 skips a match at position 0, and the last match in walk order wins;
				// with no match, fileZipServer stays empty.
				int ret= filesInFolder.get(i).toString().indexOf("Client");
				if (ret>0) {
					fileZipServer= filesInFolder.get(i).toString();
				}
			}
			
			ZipUtility zipUtil = new ZipUtility();
			zipUtil.unzip(fileZipServer, dirClient, "");  
			
			progressBar.setIndeterminate(false);
			progressBar.setVisible(false);
			JOptionPane.showMessageDialog(null,
					"Aggiornamento Client terminato.\nSi pu\u00f2 riavviare il Programma.", "WbsClient",
					JOptionPane.INFORMATION_MESSAGE);

			// Exit is reached only after a successful unzip.
			System.exit(0);

		}catch (IOException ex) {
			JOptionPane.showMessageDialog(null,  ex, "WbsClient", JOptionPane.ERROR_MESSAGE);			
			log.error("Class:JallaTro - main() - " + ex);
		}catch (Exception ex) {
			JOptionPane.showMessageDialog(null,  ex, "WbsClient", JOptionPane.ERROR_MESSAGE);			
			log.error("Class:JallaTro - main() - " + ex);
		}
	}
}
