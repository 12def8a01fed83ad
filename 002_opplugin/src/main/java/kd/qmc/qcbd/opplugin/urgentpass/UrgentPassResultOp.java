/*
 * Result operation for urgent-pass bills that takes all its behaviour from
 * TriggerInspResultBaseOp; its validator hook only calls the parent.
 */
package kd.qmc.qcbd.opplugin.urgentpass;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.qmc.qcbd.opplugin.inspecobj.TriggerInspResultBaseOp;

public class UrgentPassResultOp extends TriggerInspResultBaseOp {
	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
	}
}
