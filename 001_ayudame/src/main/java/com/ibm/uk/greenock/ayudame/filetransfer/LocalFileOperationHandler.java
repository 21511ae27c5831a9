package com.ibm.uk.greenock.ayudame.filetransfer;

import com.ibm.uk.greenock.ayudame.app.FileTransferModeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Serves the local pane by filling the listing synchronously from the file system.
 */
public class LocalFileOperationHandler implements FileOperationHandler {

	private FileTransferModeManager ftManager;
	private static final Logger tracelog = Logger.getLogger(LocalFileOperationHandler.class.getName());

	
	public LocalFileOperationHandler(FileTransferModeManager ftManager) {
		super();
		this.ftManager = ftManager;
	}

	public void loadVolumes() {
		ArrayList volumes = new ArrayList();
		
		File[] roots = File.listRoots();
		// listRoots can return null, which leaves an empty volume list.
		if( roots != null ) {
			for( int i = 0; i < roots.length; i++ ) {
				FileTransferItem fti = new FileTransferItem();
				fti.setItemName( roots[i].getPath() );
				fti.setItemPath( roots[i].getAbsolutePath() );
				fti.setTotalSize( 0 );
				fti.setFreeSize( 0 );
				fti.setFreeQuotaSize( 0 );
				// volume entry
				fti.setType( 2 );
				volumes.add( fti );
			}
		}
		
		this.ftManager.getLocalFileListing().updateList( volumes );
	}

	public void loadPath(String path) {
		if( path == null ) return;

		File dir = new File( path );
		// A missing or non-directory path clears the listing instead of showing stale entries.
		if( !dir.isDirectory() ) {
			tracelog.log(Level.WARNING, "The provided path to display is not a directory: " + path );
			ftManager.clearLocalListing();
			return;
		}
		File files[] = null;
		try {
			files = dir.listFiles();
		} catch( SecurityException e ) {
			tracelog.log(Level.WARNING, "SecurityException retrieving file listing for: " + path, e );
		}

		// If listing is denied or fails, the current listing is left as it is.
		if( files == null ) return;
		
		ArrayList displayFiles = new ArrayList();

		// Create a special entry for parent folder navigation
		if (dir.getParent() != null) {
			FileTransferItem ftPrnt = new FileTransferItem();
			ftPrnt.setType( 5 );
			ftPrnt.setAttributes( 0 );
			ftPrnt.setItemName( ".." );	
			ftPrnt.setItemPath( dir.getParent() );	
			displayFiles.add( ftPrnt );			
		}
		
		for( int i = 0; i < files.length; i++ ) {
			File curr = files[i];
			FileTransferItem fti = new FileTransferItem();
		
			// 1 = folder, 0 = file
			if( curr.isDirectory() ) {
				fti.setType( 1 );
			} else {
				fti.setType( 0 );
			}
	
			// 1 = hidden, 0 = normal
			if( curr.isHidden() ) {
				fti.setAttributes( 1 );
			} else {
				fti.setAttributes( 0 );
			}
		
			fti.setItemName( curr.getName() );
			fti.setItemPath( curr.getAbsolutePath() );
			displayFiles.add( fti );
		}
		
		this.ftManager.getLocalFileListing().updateList( displayFiles );
	}

	/**
	 * Creates any missing parent directories too; returns false if the target already exists.
	 */
	public boolean mkdir(final String oldPath, final String processName) {
		boolean toret = true;
		File newPath = new File( processLocalPath( oldPath, processName ) );
		toret = newPath.mkdirs();
		return toret;
	}

	/**
	 * Local items are sent to the remote side, always into the remote pane's current path and not
	 * destPath.
	 */
	public void copyItems(String destPath, FileTransferItem ftItems[] ) {
		if( destPath == null || ftItems == null || ftItems.length == 0 ) {
			return;
		}
		this.ftManager.sendFileItems(ftItems, this.ftManager.getRemoteFileListing().getCurrentPath());
	}

	public void deleteItems(FileTransferItem[] ftItems) {
		if( ftItems == null || ftItems.length == 0 ) {
			return;
		}
		for( int i = 0; i < ftItems.length; i++ ) {
			File f = new File( ftItems[i].getItemPath() );
			tracelog.log(Level.INFO, "Deleting local file " + f );
			// Directory contents go first because File.delete fails on a non-empty directory.
			if( f.isDirectory() ) {
				deleteDir(f);
			}
			f.delete();
		}
	}
	
	private void deleteDir(File dir) {
		File[] files = dir.listFiles();
		if( files == null ) return;
		for( int i = 0; i < files.length; i++ ) {
			if( files[i].isDirectory() ) {
				deleteDir(files[i]);
			}
			files[i].delete();
		}
	}

	/**
	 * Correct the path. For Windows it can be
	 * a form like C:\Tmp or \Tmp in which case
	 * the volume must be prepended.
	 */
	private static String processLocalPath(String oldpath, String processName) {
		String fullpath;
		// Example: oldpath "D:\a" with name "\tmp" gives "D:\tmp", while "tmp" gives "D:\a\tmp".
		if( System.getProperty("os.name").startsWith("Win")) {
			if( processName.length() > 1 && processName.charAt(1) == ':' ) {
				// path is already in X: form, so just return it
				fullpath = processName;
			}
			else if( processName.length() > 0 && processName.charAt(0) == '\\' ) {
				// path is fully qualified but just missing the first part (volume letter)
				// so we are going to grab that from oldpath since it should be
				// a fully qualified path. If that fails, use user.home.
				if( oldpath.length() > 1 && oldpath.charAt(1) == ':' ) {
					fullpath = Character.toString( oldpath.charAt(0) ) + ":" + processName;
				} else {
					String userhome = System.getProperty("user.home");
					fullpath = Character.toString( userhome.charAt(0) ) + ":" + processName;
				}
			}
			else {
				// Path is something like Tmp
				fullpath = oldpath + System.getProperty("file.separator") + processName;
			}
		}
		else {
			if( processName.length() > 0 && processName.charAt(0) == '/' ) {
				// path is fully qualified so just return it
				fullpath = processName;
			}
			else {
				// path is something like tmp
				fullpath = oldpath + System.getProperty("file.separator") + processName;
			}				 
		}
		return fullpath;

	}	

}
