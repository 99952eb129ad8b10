package com.evreto.dream.console.actions;

import com.google.common.collect.Lists;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.Program;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.AnalysisDrillContext;
import com.evreto.dream.console.events.EventLogDrillContext;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.views.analysis.AnalysisType;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.data.ProgramLog;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Drills from programs into their irrigation log (ANALYSIS) or their system events (EVENTLOG).
 * Programs alone are looked up over the last day; a program log entry over its own run. Like
 * JumpAction, the navigation runs in done() on the EDT.
 */
public class DrillAction extends SwingWorker<Boolean, Void> implements FutureAction {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    private Logger log = Logger.getLogger(this.getClass());
    private Perspective perspective;
    private Object context;
    private ID deviceID;

    /**
     * Irrigation log of the programs.
     */
    public DrillAction(List<Program> programs) {
        this(Perspective.ANALYSIS, programs);
    }

    /**
     * The programs in the given perspective: EVENTLOG shows their events, any other perspective
     * their irrigation log.
     */
    public DrillAction(Perspective perspective, List<Program> programs) {
        this.perspective = perspective == Perspective.EVENTLOG ? Perspective.EVENTLOG : Perspective.ANALYSIS;
        this.deviceID = programs.isEmpty() ? null : programs.get(0).getId().getDeviceID();
        if (this.perspective == Perspective.EVENTLOG) {
            long now = System.currentTimeMillis();
            context = new EventLogDrillContext(now - DAY, now, Lists.newArrayList(programs), true);
        } else {
            List<ID> ids = Lists.newArrayList();
            for (Program program : programs) {
                ids.add(program.getId());
            }
            context = new AnalysisDrillContext(AnalysisType.IrrigationLog, ids);
        }
    }

    /**
     * The events of the program during the logged run.
     */
    public DrillAction(ProgramLog entry) {
        this.perspective = Perspective.EVENTLOG;
        this.deviceID = entry.getProgramID().getDeviceID();
        List<DeviceObject> objects = Lists.newArrayList();
        DeviceObject program = Context.getObject(entry.getProgramID());
        if (program != null) {
            objects.add(program);
        }
        context = new EventLogDrillContext(entry.getStartTime(), entry.getEndTime(),
                objects.isEmpty() ? null : objects, true);
    }

    @Override
    public Boolean doInBackground() {
        return true;
    }

    @Override
    protected void done() {
        Helper.mouseCursorWait();
        try {
            if (deviceID != null) {
                Context.setCurrentTarget(deviceID);
            }
            Context.getNavigator().navigate(perspective, context);
            log.info(String.format("drilled into %s", perspective));
        } catch (Throwable e) {
            log.error(e.getMessage(), e);
        }
        Helper.mouseCursorNormal();
    }

    @Override
    public String getID() {
        return "drill." + perspective.name();
    }
}
