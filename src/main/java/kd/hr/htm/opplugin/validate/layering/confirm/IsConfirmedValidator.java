/*
 * Blocks a repeated confirm-resignation when the quit apply is already marked confirmed and the
 * resignation cannot yet take effect. ableToEffect decides readiness from the handled entity's
 * quit status and bill status plus the stored effective date. When the entity is not ready, the
 * error names the person and gives the day after the contract end date as the day the resignation
 * takes effect.
 */
package kd.hr.htm.opplugin.validate.layering.confirm;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.htm.opplugin.validate.layering.common.AbstractQuitLayeringBaseValidator;
import kd.sdk.hr.htm.common.enums.IsConfirmedEnum;
import kd.sdk.hr.htm.common.enums.QuitStatusEnum;

/**
 * @Description 分层 - 确认离职校验器,已确认离职且尚未到生效条件时,不可重复确认离职
 */
public class IsConfirmedValidator extends AbstractQuitLayeringBaseValidator {

	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		if (dataEntities.length < 1) {
			return;
		}
		Map<Long, DynamicObject> map = this.getQuitMap("isconfirmed,quitstatus,bb_em_tid.name,contractenddate,b_effectivedate");
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject dy = dataEntity.getDataEntity();
			DynamicObject quitApply = map.get(dy.getLong("id"));
			Boolean ableToEffect = IsConfirmedValidator.ableToEffect(dy, quitApply);
			// Entities with no record, records ready to take effect and records not yet confirmed
			// are all skipped; only confirmed records that are not yet effective are rejected.
			if (quitApply == null || ableToEffect || !IsConfirmedEnum.CONFIRMED.getStatus().equals(quitApply.getString("isconfirmed")) ) {
				continue;
			}

			String personName = quitApply.getString("bb_em_tid.name");
			Date contractendDate = quitApply.getDate("contractenddate");
			Date contractendNextDate = contractendDate;

			// A null contract end date stays null; otherwise one day is added, so a contract
			// ending on the last day of a month shows the first day of the next month.
			if (!HRObjectUtils.isEmpty(contractendNextDate)){
				contractendNextDate = HRDateTimeUtils.addDay(contractendDate, 1L);
			}
			addFatalErrorMessage(dataEntity,String.format(ResManager
					.loadKDString("“%1$s”已成功确认离职，离职将于“%2$s”正式生效，无需重复操作。",
							"IsConfirmedValidator_0", "hr-htm-opplugin"),personName ,
					HRDateTimeUtils.format(contractendNextDate,"yyyy-MM-dd")));
		}
	}

	/**
	 * Returns true only when quitApply exists, handleDy's quit status is pending, handleDy's bill
	 * status is B, C or D, and the stored effective date is on or before today. Quit status and
	 * bill status are read from handleDy, not from quitApply.
	 */
	public static Boolean ableToEffect(DynamicObject handleDy ,DynamicObject quitApply){
		if (quitApply == null
				|| !QuitStatusEnum.PENDING.getStatus().equals(handleDy.getString("quitstatus"))) {
			return false;
		}
		String billstatus = handleDy.getString("billstatus");
		Date effectDate = quitApply.getDate("b_effectivedate");
		LocalDate effectLocalDate = ZonedDateTime.ofInstant(effectDate.toInstant(),
				ZoneId.systemDefault()).toLocalDate();
		// Both sides are reduced to local dates in the system default zone, so time of day is
		// ignored and an effective date of today counts as effective.
		LocalDate today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toLocalDate();
		boolean dateEffect = (effectLocalDate.isBefore(today) || effectLocalDate.isEqual(today));
		boolean billStatusEnable = billstatus.equals("C") || billstatus.equals("B") || billstatus.equals("D");
		return billStatusEnable && dateEffect;
	}

}
