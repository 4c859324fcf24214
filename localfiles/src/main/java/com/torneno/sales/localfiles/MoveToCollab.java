/*
 * Copies a file or a directory tree from the server's local disk into the content store as
 * documents, for a process node that only a system administrator may run. run checks the caller's
 * user type. It then hands a single file to moveDocument, or walks a directory through
 * processDocsInFolder, which mirrors each subdirectory as a content folder and recurses.
 * moveDocument finds or creates the matching document, writes the local bytes into the file behind
 * it, and can delete the local file. The ids of documents that received content become the Files
 * output, which getFiles reads after run.
 */
package com.torneno.sales.localfiles;

import com.torneno.suiteapi.common.Name;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.common.exceptions.StorageLimitException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentFilter;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.Folder;
import com.torneno.suiteapi.content.exceptions.ContentExpiredException;
import com.torneno.suiteapi.content.exceptions.DuplicateUuidException;
import com.torneno.suiteapi.content.exceptions.InsufficientNameUniquenessException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.content.exceptions.InvalidTypeMaskException;
import com.torneno.suiteapi.content.exceptions.NotLockOwnerException;
import com.torneno.suiteapi.content.exceptions.PendingApprovalException;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.suiteapi.knowledge.DocumentDataType;
import com.torneno.suiteapi.knowledge.FolderDataType;
import com.torneno.suiteapi.knowledge.KnowledgeFolder;
import com.torneno.suiteapi.personalization.UserProfile;
import com.torneno.suiteapi.personalization.UserProfileService;
import com.torneno.suiteapi.process.exceptions.SmartServiceException;
import com.torneno.suiteapi.process.framework.ActivityExecutionException;
import com.torneno.suiteapi.process.framework.AppianSmartService;
import com.torneno.suiteapi.process.framework.Input;
import com.torneno.suiteapi.process.framework.MessageContainer;
import com.torneno.suiteapi.process.framework.Required;
import com.torneno.suiteapi.process.framework.SmartServiceContext;
import com.torneno.suiteapi.process.palette.PaletteInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

@PaletteInfo(paletteCategory = "Integration Services", palette = "FileSystem Services")
public class MoveToCollab extends AppianSmartService {
    private static final Logger LOG = Logger.getLogger(MoveToCollab.class);

    private final SmartServiceContext smartServiceCtx;

    private UserProfileService _ups;
    private ContentService _cs;

    /**
     * Every failure, the administrator check included, is logged and rethrown wrapped in a
     * SmartServiceException, so the process sees one exception type.
     */
    public void run() throws SmartServiceException {
        try {
            UserProfile profile = this._ups.getUser(this.smartServiceCtx.getUsername());
            
            if (!profile.getUserTypeId().equals(UserProfile.USER_TYPE_SYS_ADMIN)) {
                String errorText = "User " + profile.getUsername() + " is not a System Administrator.  You must run the Move to Collab smart node as an administrator.";
                
                LOG.error(errorText);
                throw new SmartServiceException.Builder(MoveToCollab.class, new Exception(errorText)).build();
            }
            
            // A null path makes the File constructor throw a NullPointerException. That exception
            // is logged and file stays null, so the check below reports the path as invalid.
            File file = null;
            
            try {
                file = new File(path);
            }
            catch (Exception ex) {
                LOG.error(ex, ex);
            }
            
            if (file == null || !file.exists()) {
                throw new SmartServiceException.Builder(MoveToCollab.class, new Exception("Invalid File Path: " + path)).build();
            }
            
            // The chosen directory itself is not mirrored: its entries go straight under
            // destination.
            if (file.isDirectory()) {
                List<Long> docs = new ArrayList<Long>();
                
                processDocsInFolder(file, destination, docs, removeAfterCopy, copyOnlyIfUpdated);
                
                // Files lists ids in traversal order, and only for documents that received
                // content.
                files = docs.toArray(new Long[docs.size()]);
            }
            else {
                Long l = moveDocument(file, destination, removeAfterCopy, copyOnlyIfUpdated);
                
                // moveDocument returns null when copyOnlyIfUpdated skipped the file, so Files
                // becomes an empty array rather than null.
                if (l != null) {
                    files = new Long[] {l};
                }
                else {
                    files = new Long[0];
                }
            }
        }
        catch (Exception ex) {
            LOG.error(ex, ex);
            throw new SmartServiceException.Builder(MoveToCollab.class, ex).build();
        }
    }
    
    /**
     * Handles one level of a local directory, mapped onto the content folder parent. The docs list
     * is shared by every level of the recursion and collects ids across the whole tree.
     */
    public void processDocsInFolder(File folder, Long parent, List<Long> docs, boolean remove, boolean copyOnlyIfUpdated) throws InvalidContentException, InvalidTypeMaskException, StorageLimitException, PrivilegeException, InsufficientNameUniquenessException, DuplicateUuidException, ActivityExecutionException, NotLockOwnerException, PendingApprovalException, ContentExpiredException, InvalidVersionException, IOException {
        File[] files = folder.listFiles();
        
        for (File file : files) {
            if (file.isDirectory()) {
                // type mask 2: folders
                ContentFilter cf = new ContentFilter(2);
                cf.setName(file.getName());
                
                // If several child folders share the name, the first one returned is reused.
                Content children[] = _cs.getChildren(parent, cf, 0);
                if (children != null && children.length != 0) {
                    processDocsInFolder(file, children[0].getId(), docs, remove, copyOnlyIfUpdated);
                }
                else {
                    Folder f = new KnowledgeFolder();
                    f.setParent(parent);
                    f.setName(file.getName());
                    
                    // The new folder's id becomes the parent for the recursion, so the directory's
                    // files land inside it.
                    Long id = _cs.create(f, ContentConstants.UNIQUE_FOR_PARENT);
                    
                    processDocsInFolder(file, id, docs, remove, copyOnlyIfUpdated);
                }
            }
            else {
                Long l = moveDocument(file, parent, remove, copyOnlyIfUpdated);
                
                if (l != null) {
                    docs.add(l);
                }
            }
        }
    }
    
    /**
     * Returns the id of the document written to, or null when copyOnlyIfUpdated is set and the
     * stored document is not older than the file.
     */
    private Long moveDocument(File file, Long folder, boolean remove, boolean copyOnlyIfUpdated) throws InvalidContentException, NotLockOwnerException, PendingApprovalException, ContentExpiredException, StorageLimitException, PrivilegeException, InsufficientNameUniquenessException, InvalidVersionException, IOException, DuplicateUuidException, InvalidTypeMaskException {
        // A name is split at its last dot, so "a.b.c" gives name "a.b" and extension "c".
        String name = getFileName(file.getName());
        String extension = getExtension(file.getName());
        
        // type mask 1: documents
        ContentFilter cf = new ContentFilter(1);
        cf.setName(name);
        cf.setExtension(new String[] {extension});
        
        // An existing document counts only when both name and extension match inside folder.
        Content children[] = _cs.getChildren(folder, cf, 0);
        
        Long docId = null;
        
        if (children != null && children.length != 0) {
            Document d = (Document) children[0];
            
            // With copyOnlyIfUpdated false, a new version is always made. Otherwise one is made
            // only when the stored update time is older than the file's modification time: stored
            // 1000 ms and file 2000 ms gives a new version, while equal times skip the file.
            if (!copyOnlyIfUpdated || d.getUpdatedTimestamp().getTime() < file.lastModified()) {
                _cs.createVersion(d, ContentConstants.UNIQUE_FOR_PARENT);
                
                docId = d.getId();
            }
        }
        else {
            Document d = new Document();
            d.setName(name);
            d.setExtension(extension);
            d.setSize(new Integer((int) file.length()));
            d.setParent(folder);
            d.setState(255);
            
            docId = _cs.create(d, ContentConstants.UNIQUE_FOR_PARENT);
        }
        
        if (docId != null) {
            // The document is downloaded only to learn the internal filename behind its current
            // version. upload then overwrites that file with the local bytes.
            Document d = _cs.download(docId, ContentConstants.VERSION_CURRENT, false)[0];
            
            upload(file, d);
        }
        
        // Deletion comes after the copy, so the bytes are read first. It runs whenever remove is
        // set, including when the copy was skipped. A failed delete is only logged and does not
        // fail the node.
        if (remove) {
            boolean deleteSuccess = false;
            
            try {
                deleteSuccess = file.delete();
            }
            catch (Exception e) {
                LOG.error(e, e);
            }
            
            if (!deleteSuccess) {
                LOG.error("Cannot delete " + file.getAbsolutePath());
            }
        }
        
        return docId;
    }
    
    private void upload(File input, Document d) throws IOException {
        // FileUtils.copyFile overwrites the target, replacing the stored bytes in place.
        FileUtils.copyFile(input, new File(d.getInternalFilename()));
    }
    
    /**
     * Examples: "report.pdf" gives lastIndexOf 6, so index 7 and "pdf". ".bashrc" gives index 1,
     * which is not above 1, so "". "noext" gives index 0, so "".
     */
    private String getExtension(String fileName) {
        if (fileName == null) { return null; }
        
        int index = fileName.lastIndexOf(".") + 1;
        if (index > 1) { return fileName.substring(index); }
        
        return "";
    }
    
    /**
     * Examples: "report.pdf" gives "report". ".bashrc" has its dot at 0 and stays whole, matching
     * getExtension's empty result for it.
     */
    private String getFileName(String fileName) {
        if (fileName == null) { return null; }
        
        int index = fileName.lastIndexOf(".");
        if (index > 0) { return fileName.substring(0, index); }
        
        return fileName;
    }

    /**
     * The context supplies the running user's name, which run checks. The two services do all
     * content and user lookups.
     */
    public MoveToCollab(SmartServiceContext smartServiceCtx, ContentService cs_, UserProfileService ups_) {
        this.smartServiceCtx = smartServiceCtx;
        
        _cs = cs_;
        _ups = ups_;        
    }

    public void onSave(MessageContainer messages) {
    }

    public void validate(MessageContainer messages) {
    }
    
    /**
     * Inputs filled through the setters below before run.
     */
    private String path;
    private Long destination;
    private Boolean removeAfterCopy;
    private Boolean copyOnlyIfUpdated;
    
    @Input(required = Required.OPTIONAL, localId = "Path")
    @Name("Path")
    public void setPath(String val) {
        path = val;
    }
    
    @Input(required = Required.OPTIONAL, localId = "Destination")
    @Name("Destination")
    @FolderDataType
    public void setDestination(Long val) {
        destination = val;
    }
    
    @Input(required = Required.OPTIONAL, defaultValue = "false", localId = "RemoveAfterCopy")
    @Name("RemoveAfterCopy")
    public void setRemoveAfterCopy(Boolean val) {
        removeAfterCopy = val;
    }
    
    @Input(required = Required.OPTIONAL, defaultValue = "true", localId = "CopyOnlyIfUpdated")
    @Name("CopyOnlyIfUpdated")
    public void setCopyOnlyIfUpdated(Boolean val) {
        copyOnlyIfUpdated = val;
    }
    
    /**
     * Output. It stays null until run succeeds.
     */
    private Long[] files = null;
    
    @Name("Files")
    @DocumentDataType
    public Long[] getFiles() {
        return files;
    }
}
