package com.evreto.server.core.events;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;

import org.junit.Test;

public class NotificationRuleTest {

    private static final ID DEVICE = new ID(7);

    @Test
    public void typeMatchesAnyFieldUntilFieldsNarrowIt() {
        NotificationRule any = new NotificationRule("SAT_STATES").addType(ObjectType.SATELLITE);
        NotificationRule some = new NotificationRule("VALVE_CONSTANTS")
                .addType(ObjectType.VALVE).addField(113).addField(103)
                .addFields(ObjectType.LINE, 112);

        assertTrue(any.matches(update(28, 5, 140)));
        assertFalse(any.matches(update(11, 5, 113)));
        assertTrue(some.matches(update(11, 5, 103)));
        assertFalse(some.matches(update(11, 5, 114)));
        assertTrue(some.matches(update(4, 1, 112)));
    }

    @Test
    public void patternRuleMatchesTheWholeSignature() {
        NotificationRule rule = new NotificationRule("PROGRAM_STATES", "(32:[0-9]?[0-9]?)\\.([0-9]?[0-9]?[0-9]?)(:?[0-9]?)");
        assertTrue(rule.matches(update(32, 5, 12)));
        assertFalse(rule.matches(new StateUpdateEvent(new ID(DEVICE, 32, 5), "32:5.33:2.107", 107, "1", false)));
    }

    private static StateUpdateEvent update(int container, int index, int field) {
        ID oid = new ID(DEVICE, container, index);
        return new StateUpdateEvent(oid, String.format("%s.%d", oid.getUid(), field), field, "1", false);
    }
}
