/*
 * Exports documents from the content store to a directory on the server's disk, as a process node
 * that only system administrators may run. run first copies each listed document. For a folder
 * input, it then mirrors that folder's subfolders as directories through recursive moveFolder
 * calls, with each document copied by moveDocument. Every local path is built by resolveChild,
 * which refuses names that would leave the parent directory. The absolute paths written are
 * collected into the Files output. When removeAfterCopy is true, the copied content is deleted
 * from the store.
 */
package com.torneno.sales.localfiles;

import com.torneno.suiteapi.common.Name;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentFilter;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.HasChildrenException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.content.exceptions.InvalidTypeMaskException;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.suiteapi.knowledge.DocumentDataType;
import com.torneno.suiteapi.knowledge.FolderDataType;
import com.torneno.suiteapi.personalization.UserProfile;
import com.torneno.suiteapi.personalization.UserProfileService;
import com.torneno.suiteapi.process.exceptions.SmartServiceException;
import com.torneno.suiteapi.process.framework.AppianSmartService;
import com.torneno.suiteapi.process.framework.Input;
import com.torneno.suiteapi.process.framework.MessageContainer;
import com.torneno.suiteapi.process.framework.Required;
import com.torneno.suiteapi.process.framework.SmartServiceContext;
import com.torneno.suiteapi.process.palette.PaletteInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

@PaletteInfo(paletteCategory = "Integration Services", palette = "FileSystem Services")
public class MoveToFilesystem extends AppianSmartService {
    private static final Logger LOG = Logger.getLogger(MoveToFilesystem.class);
    
    private final SmartServiceContext smartServiceCtx;
    
    private ContentService _cs;
    private UserProfileService _ups;
    
    /**
     * Failures are logged and rethrown wrapped in one SmartServiceException.
     */
    public void run() throws SmartServiceException {
        try {
            UserProfile profile = this._ups.getUser(this.smartServiceCtx.getUsername());
            
            if (!profile.getUserTypeId().equals(UserProfile.USER_TYPE_SYS_ADMIN)) {
                String errorText = "User " + profile.getUsername() + " is not a System Administrator.  You must run the Move to Collab smart node as an administrator.";
                
                LOG.error(errorText);
                throw new SmartServiceException.Builder(MoveToCollab.class, new Exception(errorText)).build();
            }
            
            List<String> filesList = new ArrayList<String>();
            
            // Listed ids are resolved to their current versions first. destinationDirectory is
            // evaluated per call, so a missing destination only fails once something is to be
            // copied: with no documents and no folder, the node ends with an empty Files array.
            if (documents != null && documents.length > 0) {
                Content[] docs = _cs.getVersions(documents, ContentConstants.VERSION_CURRENT);
                
                for (Content doc : docs) {
                    // Boolean.TRUE.equals treats a null RemoveAfterCopy as false.
                    moveDocument(destinationDirectory(), doc.getId(), filesList, Boolean.TRUE.equals(removeAfterCopy));
                }
            }
            
            // A null or negative folder id skips the folder export. The folder's own documents go
            // straight into the destination directory, beside any listed documents.
            if (folder != null && folder.intValue() >= 0) {
                moveFolder(folder, destinationDirectory(), filesList, Boolean.TRUE.equals(removeAfterCopy));
            }
            
            files = filesList.toArray(new String[filesList.size()]);
        }
        catch (Exception ex) {
            LOG.error(ex, ex);
            throw new SmartServiceException.Builder(MoveToCollab.class, ex).build();
        }
    }
    
    /**
     * Subfolders are handled before the folder's own documents. Each becomes a same-named
     * directory under parent, created if absent. Only subfolders are deleted here, never the
     * folder passed in.
     */
    private void moveFolder(Long folder, File parent, List<String> files, boolean remove) throws InvalidContentException, InvalidTypeMaskException, IOException, InvalidVersionException, PrivilegeException, HasChildrenException {
        // type mask 2: folders
        ContentFilter cf = new ContentFilter(2);
        Content children[] = _cs.getChildren(folder, cf, 0);
        
        for (Content child : children) {
            File f = resolveChild(parent, child.getName());
            
            if (!f.exists()) {
                f.mkdir();
            }
            
            moveFolder(child.getId(), f, files, remove);
            
            // A subfolder is deleted only after its whole subtree has been copied. This call
            // passes true, while document deletes pass false.
            if (remove) {
                _cs.delete(child.getId(), true);
            }
        }
        
        // type mask 1: documents
        cf = new ContentFilter(1);
        children = _cs.getChildren(folder, cf, 0);
        
        for (Content child : children) {
            moveDocument(parent, child.getId(), files, remove);
        }
    }
    
    private void moveDocument(File parent, Long docId, List<String> files, boolean remove) throws InvalidContentException, InvalidVersionException, PrivilegeException, IOException, HasChildrenException {
        // Downloading the current version gives the internal filename that holds its bytes.
        Document doc = _cs.download(docId, ContentConstants.VERSION_CURRENT, false)[0];
        
        String fileName = doc.getName();
        // Name "report" with extension "pdf" gives "report.pdf". A null or empty extension leaves
        // the bare name.
        if (doc.getExtension() != null && !doc.getExtension().equals("")) { fileName += "." + doc.getExtension(); }
        File out = resolveChild(parent, fileName);
        
        File in = new File(doc.getInternalFilename());
        
        // FileUtils.copyFile overwrites an existing file of the same name, so a later document
        // with a matching name replaces an earlier one.
        FileUtils.copyFile(in, out);
        files.add(out.getAbsolutePath());
        
        if (remove) {
            _cs.delete(doc.getId(), false);
        }
    }
    
    /**
     * A null destination raises an IOException, which run wraps like any other failure.
     */
    private File destinationDirectory() throws IOException {
        if (destination == null) {
            throw new IOException("Invalid Destination: no directory given");
        }
        
        return new File(destination);
    }
    
    /**
     * With parent /out, "sub" resolves to /out/sub and is accepted. "../etc" normalizes to /etc
     * and "." to /out itself, and both are rejected.
     */
    private File resolveChild(File parent, String name) throws IOException {
        File f = new File(parent, name);
        Path base = parent.getAbsoluteFile().toPath().normalize();
        Path target = f.getAbsoluteFile().toPath().normalize();
        
        // Path.startsWith compares whole name elements, so /outside does not count as inside /out.
        if (!target.startsWith(base) || target.equals(base)) {
            throw new IOException("Invalid file name: " + name);
        }
        
        return f;
    }
    
    public MoveToFilesystem(SmartServiceContext smartServiceCtx, ContentService cs_, UserProfileService ups_) {
        this.smartServiceCtx = smartServiceCtx;
        
        _cs = cs_;
        _ups = ups_;        
    }
    
    public void onSave(MessageContainer messages) {
    }
    
    public void validate(MessageContainer messages) {
    }
    
    private Long[] documents;
    private Long folder;
    private String destination;
    private Boolean removeAfterCopy;
    
    @Input(required = Required.OPTIONAL, localId = "Documents")
    @Name("Documents")
    @DocumentDataType
    public void setDocuments(Long[] val) {
        documents = val;
    }
    
    @Input(required = Required.OPTIONAL, localId = "Folder")
    @Name("Folder")
    @FolderDataType
    public void setFolder(Long val) {
        folder = val;
    }
    
    @Input(required = Required.OPTIONAL, localId = "Destination")
    @Name("Destination")
    public void setDestination(String val) {
        destination = val;
    }
    
    @Input(required = Required.OPTIONAL, localId = "RemoveAfterCopy")
    @Name("RemoveAfterCopy")
    public void setRemoveAfterCopy(Boolean val) {
        removeAfterCopy = val;
    }
    
    /**
     * Output of absolute paths in copy order. It stays null until run succeeds.
     */
    private String[] files;
    
    @Name("Files")
    public String[] getFiles() {
        return files;
    }
}
