/*
 * Fetches device images from the service as one zip stream, writes it to a random temp file and
 * unpacks it into the local images directory. The retrying overload repeats the single attempt,
 * and the service and user come from Context unless they are passed in.
 */
package com.evreto.dream.console.client;

import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Environment;
import com.evreto.commons.utils.Utils;
import com.evreto.dream.console.context.Context;
import com.evreto.server.core.DreamService;
import com.evreto.server.core.User;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class ImageDownload {

    /**
     * Field initializers run before either constructor body, so these Context lookups happen even
     * when a service and user are passed in.
     */
    private DreamService service = Context.getBean(DreamService.class);
    private User user = Context.getUser();
    private Logger log = Logger.getLogger(getClass());

    public ImageDownload(DreamService service, User user) {
        this.service = service;
        this.user = user;
    }

    public ImageDownload() {
        this.service = Context.getBean(DreamService.class);
        this.user = Context.getUser();
    }


    public void download(Collection<ID> ids, boolean cleanup, int retries) throws Exception {
        Exception error = null;
        // Makes up to retries attempts, pausing 3 s after each failure including the last, then
        // rethrows the last error; 3 failed attempts spend about 9 s asleep. With retries of 0 or
        // less the loop is skipped, and throwing the null error raises NullPointerException.
        for (int i = 0; i < retries; i++)
            try {
                download(ids, cleanup);
                return;
            } catch (Exception e) {
                log.warn(String.format("attempt %d to download failed", i + 1));
                error = e;
                Utils.sleep(3000);
            }
        throw error;
    }

    @SuppressWarnings("MagicNumber")
    public void download(Collection<ID> ids, boolean cleanup) throws Exception {
        File zipFile = Environment.makeRandomTempFile();
        File imagesDir = new File(Environment.getImagesDirectoryName());

        // cleanup deletes the whole images directory, so only the images downloaded now remain.
        if (cleanup)
            FileUtils.deleteQuietly(imagesDir);
        if (zipFile.exists())
            FileUtils.deleteQuietly(zipFile);

        InputStream is = null;
        try {
            is = service.getTargetImages(user.getSid(), ids);
            if (is != null) { // null means nothing to download
                FileOutputStream os = new FileOutputStream(zipFile);
                try {
                    IOUtils.copy(is, os);
                    os.flush();
                    os.close();
                } finally {
                    IOUtils.closeQuietly(os);
                }
                Utils.unzipDir(zipFile.getCanonicalPath(), imagesDir.getCanonicalPath());
            }
        } catch (FileNotFoundException e) {
            // Write failures are logged with both paths before being rethrown.
            try {
                log.error(String.format("unable to write local files, %s, %s",
                        zipFile.getCanonicalPath(), imagesDir.getCanonicalPath()));
            } catch (Exception e1) {
                log.error(e1.getMessage(), e1);
            }
            throw e;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw e;
        } finally {
            // The temp zip is removed on every path, and a failure closing the stream is ignored.
            FileUtils.deleteQuietly(zipFile);
            try {
                is.close();
            } catch (Exception e) {
            }
        }
    }

}
