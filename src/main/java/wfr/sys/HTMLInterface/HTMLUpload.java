package wfr.sys.HTMLInterface;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.util.Resources;
import wfr.util.Settings;
import wfr.web.UploadProgressBar;

/**
 * Receives the files of a multipart request into a folder of a system, with the progress of the
 * upload kept in the session (an UploadProgressBar) for the page to read.
 */
public class HTMLUpload implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final String PROGRESS_ATTRIBUTE = HTMLUpload.class.getName();

	private WFRSystem system;

	public HTMLUpload(WFRSystem system) {
		this.system = system;
	}

	/**
	 * Saves the request's files into the folder (where the system allows uploads) and gives them.
	 */
	public List<File> upload(HttpServletRequest request, String folder) throws Exception {
		if (!system.getSecurityProperties().uploadFolderAllowed(folder)) {
			throw new WFRException(ExceptionMessage.ERROR_DENIED_ACCESS);
		}
		UploadProgressBar progress = new UploadProgressBar(Resources.getInstance(request));
		request.getSession().setAttribute(PROGRESS_ATTRIBUTE, progress);
		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
		upload.setHeaderEncoding(Settings.CHARSET);
		upload.setProgressListener(progress);
		List<File> files = new ArrayList<File>();
		for (FileItem item : upload.parseRequest(request)) {
			if (item.isFormField() || item.getName() == null || item.getName().length() == 0) {
				continue;
			}
			File file = new File(folder, new File(item.getName().replace('\\', '/')).getName());
			item.write(file);
			system.getSecurityProperties().uploadValidateExtension(file);
			files.add(file);
		}
		return files;
	}

	/**
	 * The progress of the session's upload, or an instance that reports none.
	 */
	public static UploadProgressBar getProgress(HttpSession session) {
		Object progress = session.getAttribute(PROGRESS_ATTRIBUTE);
		return progress instanceof UploadProgressBar ? (UploadProgressBar) progress : UploadProgressBar.nullInstance();
	}
}
