/*
 * Keeps each device's program library as one file in a configured directory, named after the
 * device's index. getPrograms reads that file back through the image builder and returns the
 * programs sorted; savePrograms deletes and rewrites the file, skipping programs marked deleted.
 * initialize must run after the location is set, because it checks the annotated fields and
 * creates the directory.
 */
package com.evreto.dream.console.views.plan.proglib;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.CheckInitialized;
import com.evreto.commons.utils.Utils;
import com.evreto.controllers.dream.idd.DreamImageBuilder;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.types.Modification;
import com.evreto.dream.console.context.Context;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.ProgramLibrary;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class ProgramsLibraryImpl implements ProgramLibrary {
    private Logger log = Logger.getLogger(getClass());

    @CheckInitialized
    private String location;

    @Autowired
    private DreamImageBuilder builder;

    public void initialize() throws DreamException {
        Utils.checkFieldsInitialized(this);
        // make dir
        File locationDir = new File(location);
        // The mkdirs result is not checked; an existing directory is accepted as it is.
        locationDir.mkdirs();

        log.trace("initialized at " + locationDir);
    }

    public void terminate() throws DreamException {
        log.trace("terminated");
    }

    @Override
    public List<Program> getPrograms(ID did) {
        List<Program> list = Lists.newArrayList();
        // A null id or a missing file yields an empty list that callers may modify.
        if (did == null) {
            return list;
        }
        File file = getFile(did);
        if (!file.exists()) {
            return list;
        }

        try (FileInputStream is = new FileInputStream(file)) {
            Dream device = Context.getDevice(did);
            list = builder.unserializePrograms(device, is);
            log.trace(String.format("listing %d programs in library of %s", list.size(), device));
        } catch (Exception e) {
            // A failure is only logged; the list from before the failure, normally still empty, is
            // returned.
            log.error(String.format("failed unserializing programs library for %s", did), e);
        }

        Collections.sort(list);
        return list;
    }

    @Override
    public void savePrograms(ID did, List<Program> programs) throws Exception {
        // The old file goes first, so the new file holds only what this loop writes.
        deletePrograms(did);

        FileOutputStream os = new FileOutputStream(getFile(did));
        try {
            for (Program program : programs) {
                if (Modification.DELETED.equals(program.getModification())) {
                    continue;
                }

                // make sure they are saved
                program.setModification(Modification.NONE);
                program.save(os);
            }
            os.flush();
        } finally {
            os.close();
        }

        // The count is the input size, which includes the skipped deleted programs.
        log.info(String.format("saved %d programs into library of %s", programs.size(), did));
    }

    public void deletePrograms(ID did) throws Exception {
        File file = getFile(did);
        FileUtils.deleteQuietly(file);
    }

    private File getFile(ID deviceID) {
        // Path is location, separator and index, e.g. location "lib" with index 3 gives "lib/3" on
        // a system whose separator is a slash.
        return new File(String.format("%s%s%d", location, File.separator, deviceID.getIddIndex()));
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setBuilder(DreamImageBuilder builder) {
        this.builder = builder;
    }
}
