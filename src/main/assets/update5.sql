-- Version 5: QuickerDbm.onUpdatePropsToFlags has just folded these six properties into "flags".
DELETE FROM properties WHERE name IN ('dialog_mode', 'show_labels', 'quick_shortcuts', 'close_on_switch', 'vibrate_on_switch', 'direct_switch');;
