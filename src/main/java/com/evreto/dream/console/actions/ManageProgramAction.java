/*
 * Sends pending program changes to the server for the current session and brings the local device
 * image into line with them. Each program's modification flag decides the call: NEW and IMPORTED
 * add, RESTRUCTURED restructures and DELETED deletes, then the flag is reset to NONE.
 * doInBackground returns the first exception instead of throwing it, so the programs before the
 * failure stay applied and the ones after it are skipped. done closes the progress dialog and
 * passes the outcome to the command listener, or to the exception display when there is no
 * listener.
 */
package com.evreto.dream.console.actions;

import com.google.common.collect.Lists;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.types.Modification;
import com.evreto.dream.console.commands.CommandListener;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DreamService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * The result type is the failure itself, null on success, so done can tell failure apart without
 * catching.
 */
public class ManageProgramAction extends SwingWorker<Exception, String> implements PropertyChangeListener {

    private Logger              log = Logger.getLogger(this.getClass());

    private Collection<Program> programs = Lists.newArrayList();

    private CommandListener listener;

    private ProgressDialog progressDialog;

    public ManageProgramAction(Program program, CommandListener listener) {
        this.listener = listener;
        this.programs.add(program);
        addPropertyChangeListener(this);
        this.progressDialog = new ProgressDialog();
    }

    public ManageProgramAction(Collection<Program> programs, CommandListener listener) {
        this.listener = listener;
        this.programs.addAll(programs);
        addPropertyChangeListener(this);
        this.progressDialog = new ProgressDialog();
    }

    @Override
    public Exception doInBackground() {

        try {

            DreamService service = Context.getService();
            DeviceImage image = Context.getImage();

            String sid = Context.getSid();

            // Programs are processed in the collection's iteration order, and each one makes its
            // own service call.
            for (Program program : programs) {

                log.info(String.format("managing %s program action: %s", program.getName(), program.getModification()));

                switch (program.getModification()) {

                case NEW:
                case IMPORTED: {

                    // On restricted devices the program is copied under the first free program ID
                    // the server reports; only the copy is sent and added to the image.
                    if (Context.hasRestrictions(program.getDeviceID())) {
                        ID pid = service.getFirstAvailableID(ObjectType.PROGRAM, program.getDeviceID());
                        program = program.duplicate(pid);
                    }

                    service.addProgram(sid, program.getId(), getProgramFields(program));
                    program.setModification(Modification.NONE);
                    image.addObject(program);
                    break;
                }

                case RESTRUCTURED: {
                    service.restructureProgram(sid, program.getId(), getProgramFields(program));
                    program.setModification(Modification.NONE);
                    break;
                }

                case DELETED: {
                    service.deleteProgram(sid, program.getId());
                    program.setModification(Modification.NONE);
                    image.removeObject(program);
                    break;
                }

                // Programs with any other modification, NONE included, are left as they are.
                default:
                    break;
                }

            }

            return null;

        } catch (final Exception e) {
            return e;
        }

    }

    /**
     * Builds the field set for add and restructure calls, leaving out the local modification
     * marker.
     */
    private Collection<ImageField> getProgramFields(Program program) {

        Collection<ImageField> fields = program.getFields(true, false);

        ImageField temp = null;

        // leave out the field at index 200
        for (ImageField field : fields) {
            if (field.getIndex() == IDD.PROGRAM_MODIFICATION) {
                temp = field;
                break;
            }
        }

        // Removing after the loop rather than inside it keeps the iteration over fields valid.
        if (temp != null) {
            fields.remove(temp);
        }

        return fields;

    }

    /**
     * Invoked when the task's state or progress property changes.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if ("state".equals(event.getPropertyName()) && StateValue.STARTED == event.getNewValue()) {
            progressDialog.actionLabel.setText(Context.getLocalizer().getString("msg.common.WAIT"));
            progressDialog.setVisible(true);
            return;
        }
        if ("progress".equals(event.getPropertyName())) {
            progressDialog.progressBar.setValue((Integer) event.getNewValue());
            return;
        }

    }

    @Override
    protected void done() {

        progressDialog.setVisible(false);
        progressDialog.dispose();

        Exception exception = null;

        try {
            exception = get();
        } catch (Exception ignored) {
            return;
        }

        if (listener != null) {
            if (exception != null) {
                listener.commandFailed(exception);
            } else {
                listener.commandHandled();
            }
            return;
        }

        Helper.displayException(exception);

    }

}
