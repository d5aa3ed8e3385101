/*
 * Records the effects of quit applications in their linked change records (hpfs_chgrecord) as rows
 * of the record's paramentry collection. addTerminationInfo loads each bill's change record
 * through its affrecord id and merges in the records already held by ChgRecordOpHelper. It then
 * fills a termination-info object with values from the bill and writes it into one paramentry row.
 * processDispatchEndDateOnQuit batch-loads hrpi_dispatchinfo rows for the bills' dispatch-type
 * assignment entries, replaces open end dates with the bill's contract end date, and adds or
 * merges a dispatch-info row. It reads only change records already held by ChgRecordOpHelper, for
 * example those put there by addTerminationInfo, and skips bills whose record is absent. Both
 * methods skip records whose datastatus is "1" and hand the shared map back through
 * ChgRecordOpHelper.setChgRecords.
 */
package kd.hr.htm.opplugin.apply;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.hpfs.chgrecord.serialization.CustomDynamicObjectJsonSerializer;
import kd.hr.hbp.common.constants.timeline.TimelineModelTypeEnum;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hpfs.business.infrastructure.client.hrpi.HRPIAssignmentRepository;
import kd.hr.hpfs.business.infrastructure.client.hrpi.TerminationInfoRepository;
import kd.sdk.hr.hpfs.utils.ChgRecordOpHelper;
import kd.sdk.hr.hpfs.utils.ChgUtils;
import kd.sdk.hr.hrpi.common.enums.EmployeeModelConfigTypeEnum;

public class ApplyUtils {
    private static final Log LOGGER = LogFactory.getLog(ApplyUtils.class);
    /**
     * Entity number used twice: to find an existing termination-info paramentry row by its
     * paramchgentity number, and as the entity name when parsing or building that row.
     */
    private static final String TERMINATION_INFO = "hrpi_terminationinfo";
    
    /**
     * 发放信息
     */
    private static final String HRPI_DISPATCHINFO = "hrpi_dispatchinfo";
    /**
     * End-date field of a dispatch-info row; it is the only value this class changes on that
     * entity.
     */
    private static final String DISPATCH_END_DATE = "enddate";
    /**
     * Reference from a dispatch-info row to the assignment record; used as the query filter and as
     * the source of the lookup map's keys.
     */
    private static final String DISPATCH_EMPPOSORGREL = "empposorgrel";
    /**
     * 任职经历的岗位类别中：派遣
     */
    public static final Long DISPATCH = 1040L;

    /**
     * 新增离职信息
     *
     * @param quitApplyDys 离职申请
     */
    public static void addTerminationInfo(DynamicObject[] quitApplyDys) {
        // Records already held by the helper are added after the loaded ones with putAll, so for a
        // shared id the held object replaces the freshly loaded copy and keeps any in-memory
        // changes.
        Map<Long, DynamicObject> defaultChgRecordMap = ChgRecordOpHelper.getChgRecords();
        // A set, so bills that share one change record cause only one lookup.
        Set<Long> chgRecordIds = Arrays.stream(quitApplyDys).map(it -> it.getLong("affrecord")).collect(Collectors.toSet());
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hpfs_chgrecord");
        LOGGER.info("ApplyUtils Got chgRecordIds: {} from bills.", chgRecordIds);
        // If the query returned an id twice, the merge function keeps the first object.
        Map<Long, DynamicObject> chgRecordMap = Arrays
                .stream(serviceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", chgRecordIds)}))
                .collect(Collectors.toMap(it -> it.getLong("id"), it -> it, (oldValue, newValue) -> oldValue));
        chgRecordMap.putAll(defaultChgRecordMap);
        // Fetched once per batch and passed to every row build below.
        final String privacyPropJson = ChgUtils.getPrivacyPropJson();
        for (DynamicObject quitApplyDy : quitApplyDys) {
            Long chgRecordId = quitApplyDy.getLong("affrecord");
            // 获取申请单关联的事务
            DynamicObject chgRecord = chgRecordMap.get(chgRecordId);
            // A bill whose change record was neither loaded nor held by the helper is skipped, and
            // nothing is written for it.
            if (null == chgRecord) {
                LOGGER.info("ApplyUtils Bill[{}]'s chgRecord:[{}] is empty.", quitApplyDy.getString("id"), chgRecordId);
                continue;
            }
            // Records with datastatus "1" are left as they are.
            if (HRStringUtils.equals("1", chgRecord.getString("datastatus"))) {
                LOGGER.info("ApplyUtils Ignore chgRecord[id:{}] for dataStatus.", chgRecord.get("id"));
                continue;
            }
            DynamicObjectCollection entry = chgRecord.getDynamicObjectCollection("paramentry");
            // Collects paramentry rows whose change entity is termination info; only the first one
            // found is used.
            List<DynamicObject> terminationinfoEntry = entry.stream()
                    .filter(v -> v.getDynamicObject("paramchgentity").get("number").equals(TERMINATION_INFO))
                    .collect(Collectors.toList());

            DynamicObject entryItem;
            DynamicObject terminationInfo;
            // An existing row is reused and its stored after-data is parsed. Every field below is
            // filled only when empty, so values already in that row win over the bill's values.
            // With no such row, a new row is appended and filled from a freshly generated
            // termination-info object.
            if (!terminationinfoEntry.isEmpty()) {
                entryItem = terminationinfoEntry.get(0);
                String dataAfter = entryItem.getString("paramdataafter_tag");
                terminationInfo = CustomDynamicObjectJsonSerializer.parseDynamicObjectJson(chgRecord, dataAfter, TERMINATION_INFO);
            } else {
                entryItem = entry.addNew();
                terminationInfo = TerminationInfoRepository.generateTerminationInfo();
            }
            long bb_em_tid = quitApplyDy.getLong("bb_em_tid.id");
            // A new object gets an id generated for its entity type; an object parsed from an
            // existing row keeps its id, so the same record is updated.
            if (terminationInfo.getLong("id") == 0) {
                long terminationInfoId = ORM.create().genLongId(terminationInfo.getDataEntityType());
                terminationInfo.set("id", terminationInfoId);
            }
            // The start date defaults to the bill's effective date. The end date defaults to the
            // system maximum date, which makes the record open-ended.
            if (terminationInfo.get("startdate") == null) {
                terminationInfo.set("startdate", quitApplyDy.get("b_effectivedate"));
            }
            if (terminationInfo.get("enddate") == null) {
                terminationInfo.set("enddate", HRDateTimeUtils.getSysMaxDate());
            }
            //是否最新版本
            terminationInfo.set("iscurrentdata", "1");
            //查询当前生效的主任职
            DynamicObject assignmentDy = HRPIAssignmentRepository.queryPriAssignmentByEmpId("id", bb_em_tid);
            // The assignment is filled only when a primary assignment was found for the employee
            // and none is set yet; otherwise it stays 0.
            if (assignmentDy != null && terminationInfo.getLong("assignment_id") == 0) {
                terminationInfo.set("assignment_id", assignmentDy.getLong("id"));
            }
            // Both the employee reference and employee_id take the bill's bb_em_tid id.
            if (terminationInfo.get("employee") == null) {
                terminationInfo.set("employee", bb_em_tid);
            }
            if (terminationInfo.getLong("employee_id") == 0) {
                terminationInfo.set("employee_id", bb_em_tid);
            }
            if (terminationInfo.get("lastworkdate") == null) {
                terminationInfo.set("lastworkdate", quitApplyDy.getDate("lastworkdate"));
            }
            if (terminationInfo.get("departdate") == null) {
                // The departure date comes from the bill's contractenddate, the same field that
                // processBillDispatch uses as the quit date.
                terminationInfo.set("departdate", quitApplyDy.getDate("contractenddate"));
            }
            // StringUtils.isEmpty covers both null and "", so either one is replaced by the bill's
            // text.
            if (StringUtils.isEmpty(terminationInfo.getString("termreasondetail"))) {
                terminationInfo.set("termreasondetail", quitApplyDy.getString("quitreasondetail"));
            }
            if (StringUtils.isEmpty(terminationInfo.getString("termdestination"))) {
                terminationInfo.set("termdestination", quitApplyDy.getString("whereabouts"));
            }
            // An id of 0 means no termination type is set yet; the bill's quit type fills it.
            if (terminationInfo.getLong("termtype_id") == 0) {
                terminationInfo.set("termtype_id", quitApplyDy.getLong("quittype.id"));
            }

            String employeeModel = EmployeeModelConfigTypeEnum.ASSIGNMENT_ATTACH_MODEL.getCode(); // 与任职绑定模式
            String timelineModelType = TimelineModelTypeEnum.INTERRUPTION_NOOVERLAP.getType(); // 中断-不重叠
            // Writes the object as after-data with no before-object into entryItem, which is
            // either the reused row or the new one. The assignment-bound employee model and the
            // interruption/no-overlap timeline type go with it.
            ChgUtils.buildChgRecordEntry(entryItem, "0", TERMINATION_INFO,
                    null, terminationInfo, null, employeeModel, timelineModelType, privacyPropJson);
        }

        // Every record in the map goes back to the helper, including the ones only loaded here, so
        // processDispatchEndDateOnQuit and other later steps can find them.
        ChgRecordOpHelper.setChgRecords(chgRecordMap);
        LOGGER.info("ApplyUtils effectChgRecordIds:{}", chgRecordMap.keySet());
    }

    /**
     * 处理发放结束日期
     * 逻辑：
     * 1. 获取入口参数，申请单集合
     * 2. 获取当前的事务集合
     * 3. 获取申请单分录数据中的任职经历集合
     * 4. 循环任职经历，获取岗位类别为【派遣】的任职经历。
     * 5. 根据任职经历id，查询发放信息(hrpi_dispatchinfo)中是否有数据，并获取发放结束日期(enddate)。
     * 6. 如果【发放结束日期】为空或者为最大日期，则将终止日期填充到【发放结束日期】中。
     * 7. 将更新后的发放信息实体添加至事务的变更分录中。
     *
     * @param bills 离职申请
     */
    public static void processDispatchEndDateOnQuit(DynamicObject[] bills) {
        LOGGER.info("processDispatchEndDate start, billCount: {}", bills.length);
        // 批量查询发放信息
        Map<Long, DynamicObject> dispatchInfoMap = batchQueryDispatchInfo(bills);
        // Returns before the helper is read or written when no bill has a matching dispatch-info
        // row.
        if (dispatchInfoMap.isEmpty()) {
            LOGGER.info("processDispatchEndDate skip: no dispatch info");
            return;
        }
        LOGGER.info("processDispatchEndDate dispatchInfoMap size: {}", dispatchInfoMap.size());
        // 获取事务集合
        Map<Long, DynamicObject> chgRecordMap = ChgRecordOpHelper.getChgRecords();
        // Fetched once for the batch and passed down to every before/after JSON conversion.
        final String privacyPropJson = ChgUtils.getPrivacyPropJson();
        // 处理每个申请单的分录数据
        for (DynamicObject quitApplyDy : bills) {
            Long chgRecordId = quitApplyDy.getLong("affrecord");
            // 获取申请单关联的事务
            DynamicObject chgRecord = chgRecordMap.get(chgRecordId);
            // No change records are loaded here; a bill whose record is not already in the
            // helper's map is skipped.
            if (null == chgRecord) {
                LOGGER.info("ApplyUtils Bill[{}]'s chgRecord:[{}] is empty.", quitApplyDy.getString("id"), chgRecordId);
                continue;
            }
            if (HRStringUtils.equals("1", chgRecord.getString("datastatus"))) {
                LOGGER.info("ApplyUtils Ignore chgRecord[id:{}] for dataStatus.", chgRecord.get("id"));
                continue;
            }
            // The same map is passed down, and rows are added to its record objects in place, so
            // the write-back below includes them.
            processBillDispatch(quitApplyDy, dispatchInfoMap, chgRecordMap, privacyPropJson);
        }
        // 保存事务集合
        ChgRecordOpHelper.setChgRecords(chgRecordMap);
        LOGGER.info("processDispatchEndDate end");
    }

    //region 处理发放结束日期
    /**
     * 批量查询发放信息
     * @param bills 申请单集合
     * @return Map<Long, DynamicObject> key:b_po_tid.id, value:发放信息
     */
    private static Map<Long, DynamicObject> batchQueryDispatchInfo(DynamicObject[] bills) {
        // 收集所有需要查询的hrpi_empposorgrel id
        Set<Long> empPosOrgRelIds = new HashSet<>();
        // IDs from all bills are collected into one set, so a single query covers the batch and
        // duplicate IDs collapse.
        for (DynamicObject bill : bills) {
            Set<Long> billDispatchIds = getDispatchEmpPosOrgRelIds(bill);
            LOGGER.info("batchQueryDispatch billId: {}, dispatchIds: {}", bill.getLong("id"), billDispatchIds);
            empPosOrgRelIds.addAll(billDispatchIds);
        }
        // An empty map makes the caller stop early.
        if (empPosOrgRelIds.isEmpty()) {
            LOGGER.info("batchQueryDispatch: no dispatch ids, skip");
            return new HashMap<>(0);
        }
        LOGGER.info("batchQueryDispatch: query {} ids", empPosOrgRelIds.size());
        // 批量查询
        Map<Long, DynamicObject> result = queryDispatchInfoByEmpPosOrgRelIds(empPosOrgRelIds);
        LOGGER.info("batchQueryDispatch: found {} records", result.size());
        return result;
    }

    /**
     * 处理单个申请单的发放信息
     * 逻辑说明：
     * 1. 获取申请单的终止日期（contractenddate）
     * 2. 在entry_b_emppos（任职经历）分录中循环数据
     * 3. 获取b_po_postype为“派遣”的数据，根据b_po_tid.id在发放信息中查找，不存在则跳过
     * 4. 存在则更新发放结束日期，并写入事务
     *
     * @param bill 申请单
     * @param dispatchInfoMap 发放信息Map
     * @param chgRecordMap 事务Map
     * @param privacyPropJson 隐私属性json
     */
    private static void processBillDispatch(DynamicObject bill,
                                            Map<Long, DynamicObject> dispatchInfoMap,
                                            Map<Long, DynamicObject> chgRecordMap,
                                            String privacyPropJson) {
        long billId = bill.getLong("id");
        // 获取终止日期
        Date quitDate = bill.getDate("contractenddate");
        // Without a contract end date there is no date to write, so no entry of this bill is
        // processed.
        if (quitDate == null) {
            LOGGER.warn("processBillDispatch: quitDate null, billId: {}", billId);
            return;
        }

        // 获取任职经历分录
        DynamicObjectCollection entry = bill.getDynamicObjectCollection("entry_b_emppos");
        if (HRCollUtil.isEmpty(entry)) {
            LOGGER.info("processBillDispatch: empty entry, billId: {}", billId);
            return;
        }
        LOGGER.info("processBillDispatch start, billId: {}, quitDate: {}, entryCnt: {}", billId, quitDate, entry.size());
        int dispatchHitCount = 0;
        // 循环任职经历数据
        for (DynamicObject entryItem : entry) {
            // The type is checked again because the map is shared by all bills; only this bill's
            // dispatch entries are looked up.
            if (!isDispatchPosType(entryItem)) {
                LOGGER.debug("processBillDispatch: not dispatch, relId: {}, typeId: {}, billId: {}",
                        entryItem.getLong("b_po_tid.id"),
                        entryItem.getLong("b_po_postype_id"),
                        billId);
                continue;
            }
            long empPosOrgRelId = entryItem.getLong("b_po_tid.id");
            DynamicObject dispatchInfo = dispatchInfoMap.get(empPosOrgRelId);
            // A dispatch entry with no dispatch-info row is skipped and is not counted.
            if (dispatchInfo == null) {
                LOGGER.info("processBillDispatch: no dispatch for relId: {}, billId: {}", empPosOrgRelId, billId);
                continue;
            }
            // The count is used only for the closing log line.
            dispatchHitCount++;
            // 更新发放信息结束日期
            updateDispatchEndDate(bill, dispatchInfo, quitDate, chgRecordMap, privacyPropJson);
        }
        LOGGER.info("processBillDispatch end, billId: {}, hitCnt: {}", billId, dispatchHitCount);
    }

    /**
     * 获取派遣类型的empPosOrgRelId集合，用于后续批量查询
     * @param bill 申请单
     * @return empPosOrgRelIds
     */
    private static Set<Long> getDispatchEmpPosOrgRelIds(DynamicObject bill) {
        Set<Long> result = new HashSet<>();
        DynamicObjectCollection entry = bill.getDynamicObjectCollection("entry_b_emppos");
        if (HRCollUtil.isEmpty(entry)) {
            return result;
        }
        for (DynamicObject entryItem : entry) {
            if (isDispatchPosType(entryItem)) {
                long empPosOrgRelId = entryItem.getLong("b_po_tid.id");
                // An ID of 0 means the entry has no assignment reference, so it is left out of the
                // query.
                if (empPosOrgRelId != 0) {
                    result.add(empPosOrgRelId);
                }
            }
        }
        return result;
    }

    /**
     * 判断是否为派遣类型
     * @param entryItem 任职经历分录项
     * @return 是否派遣
     */
    private static boolean isDispatchPosType(DynamicObject entryItem) {
        // 获取岗位类别（兼容不同类型）
        Object posTypeObj = entryItem.get("b_po_postype");
        long posTypeId;
        // The post type can be read as a loaded object, as a raw Long, or, in any other form,
        // through getLong on the same key. Each case reduces to one long id.
        if (posTypeObj instanceof DynamicObject) {
            posTypeId = ((DynamicObject) posTypeObj).getLong("id");
        } else if (posTypeObj instanceof Long) {
            posTypeId = (Long) posTypeObj;
        } else {
            posTypeId = entryItem.getLong("b_po_postype");
        }
        // posTypeId is boxed and compared by value, so a post type id of 1040 returns true and any
        // other id returns false.
        return DISPATCH.equals(posTypeId);
    }

    /**
     * 批量查询发放信息
     * @param empPosOrgRelIds empposorgrelId集合
     * @return Map<empposorgrelId, DynamicObject>
     */
    private static Map<Long, DynamicObject> queryDispatchInfoByEmpPosOrgRelIds(Set<Long> empPosOrgRelIds) {
        // An empty input returns an empty map without querying.
        if (HRCollUtil.isEmpty(empPosOrgRelIds)) {
            return new HashMap<>(0);
        }

        LOGGER.info("queryDispatchInfo: query ids: {}", empPosOrgRelIds);
        HRBaseServiceHelper dispatchHelper = new HRBaseServiceHelper(HRPI_DISPATCHINFO);
        QFilter empPosOrgRelFilter = new QFilter(DISPATCH_EMPPOSORGREL, "in", empPosOrgRelIds);
        // One query loads every dispatch-info row whose empposorgrel is in the set.
        DynamicObject[] dispatchInfos = dispatchHelper.loadDynamicObjectArray(new QFilter[]{empPosOrgRelFilter});

        if (HRArrayUtils.isEmpty(dispatchInfos)) {
            LOGGER.info("queryDispatchInfo: no records found");
            return new HashMap<>(0);
        }

        // Keyed by the referenced assignment id. If two rows point to the same assignment, the
        // later one in the array replaces the earlier one.
        Map<Long, DynamicObject> result = new HashMap<>(dispatchInfos.length);
        for (DynamicObject dispatchInfo : dispatchInfos) {
            DynamicObject empPosOrgRel = dispatchInfo.getDynamicObject(DISPATCH_EMPPOSORGREL);
            // A row without an assignment reference cannot be keyed, so it is logged and dropped.
            if (empPosOrgRel != null) {
                Long empPosOrgRelId = empPosOrgRel.getLong("id");
                result.put(empPosOrgRelId, dispatchInfo);
            } else {
                LOGGER.warn("queryDispatchInfo: empPosOrgRel null, dispatchId: {}", dispatchInfo.getLong("id"));
            }
        }
        LOGGER.info("queryDispatchInfo: result size: {}", result.size());
        return result;
    }

    /**
     * 更新发放信息结束日期
     * @param bill 申请单
     * @param dispatchInfo 发放信息
     * @param quitDate 终止日期
     * @param chgRecordMap 事务Map
     * @param privacyPropJson 隐私属性json
     */
    private static void updateDispatchEndDate(DynamicObject bill,
                                              DynamicObject dispatchInfo,
                                              Date quitDate,
                                              Map<Long, DynamicObject> chgRecordMap,
                                              String privacyPropJson) {
        // The end date is replaced only when it is null or reaches the system maximum threshold.
        // For example, an end date at the system maximum becomes the quit date, while a real
        // earlier date is left unchanged. The before-JSON is taken before the set, so the change
        // record holds the old value. The dispatch object is changed only in memory and is
        // recorded in the change record, not saved here.
        Date currentEndDate = dispatchInfo.getDate(DISPATCH_END_DATE);
        long dispatchId = dispatchInfo.getLong("id");
        LOGGER.info("updateDispatchEndDate start, dispatchId: {}, endDate: {}, quitDate: {}, billId: {}",
                dispatchId, currentEndDate, quitDate, bill.getLong("id"));
        // 发放结束日期为空或者为最大日期时，才设置为终止日期
        if (currentEndDate == null || HRDateTimeUtils.isOverSysMaxDateThreshold(currentEndDate)) {
            // 备份原始数据
            String dataBeforeJson = CustomDynamicObjectJsonSerializer.convertDynamicObjectToJson(dispatchInfo, privacyPropJson);
            // 设置发放结束日期为终止日期
            dispatchInfo.set(DISPATCH_END_DATE, quitDate);
            // Read only for the log line; a null reference logs null instead of failing.
            DynamicObject empPosOrgRel = dispatchInfo.getDynamicObject(DISPATCH_EMPPOSORGREL);
            LOGGER.info("updateDispatchEndDate done, dispatchId: {}, relId: {}, quitDate: {}",
                    dispatchId,
                    empPosOrgRel != null ? empPosOrgRel.getLong("id") : null,
                    quitDate);
            // 添加到事务中
            addDispatchInfoToChgRecord(bill, dispatchInfo, dataBeforeJson, chgRecordMap, privacyPropJson);
        } else {
            // An end date already set to a real date is kept, and no change row is written.
            LOGGER.info("updateDispatchEndDate skip: endDate not max, dispatchId: {}, endDate: {}", dispatchId, currentEndDate);
        }
    }

    /**
     * 将发放信息添加到事务中
     * @param bill 申请单
     * @param dispatchInfo 发放信息
     * @param dataBeforeJson 修改前数据json
     * @param chgRecordMap 事务Map
     * @param privacyPropJson 隐私属性json
     */
    private static void addDispatchInfoToChgRecord(DynamicObject bill,
                                                   DynamicObject dispatchInfo,
                                                   String dataBeforeJson,
                                                   Map<Long, DynamicObject> chgRecordMap,
                                                   String privacyPropJson) {
        // 获取申请单关联的事务
        long chgRecordId = bill.getLong("affrecord");
        // The caller already checked this record, but the method also guards against it being
        // absent on its own.
        DynamicObject chgRecord = chgRecordMap.get(chgRecordId);
        if (chgRecord == null) {
            LOGGER.warn("addDispatchInfoToChgRecord: chgRecord null, billId: {}", bill.getLong("id"));
            return;
        }
        DynamicObjectCollection paramEntry = chgRecord.getDynamicObjectCollection("paramentry");
        // 检查是否已存在该发放信息的事务记录
        long dispatchId = dispatchInfo.getLong("id");
        // Looks for a row already holding this dispatch-info id under the same entity number and
        // the "1" tag used when such rows are built below. This keeps a second pass from adding a
        // duplicate row.
        Optional<DynamicObject> existingEntry = ChgUtils.getParamEntryItem(paramEntry, HRPI_DISPATCHINFO, "1", dispatchId);
        if (existingEntry.isPresent()) {
            // 存在则更新，保留之前的修改
            LOGGER.info("addDispatchInfoToChgRecord: merge, dispatchId: {}, chgRecordId: {}", dispatchId, chgRecordId);
            // Merge path: the stored after-data is parsed without loading references, and only its
            // end date is replaced. Other edits already in that row are kept.
            DynamicObject entryItem = existingEntry.get();
            // 获取之前的数据
            DynamicObject existingAfterData = CustomDynamicObjectJsonSerializer.parseDynamicObjectJsonWithoutLoadReference(chgRecord,
                    entryItem.getString("paramdataafter_tag"), HRPI_DISPATCHINFO, privacyPropJson);
            // 更新结束日期
            existingAfterData.set(DISPATCH_END_DATE, dispatchInfo.getDate(DISPATCH_END_DATE));
            // 保存更新后的数据
            String dataAfter = CustomDynamicObjectJsonSerializer.convertDynamicObjectToJson(existingAfterData, privacyPropJson);
            entryItem.set("paramdataafter_tag", dataAfter);
            // paramdataafter holds only the first 200 characters; the full JSON is kept in
            // paramdataafter_tag.
            entryItem.set("paramdataafter", StringUtils.left(dataAfter, 200));
            // The comparison is rebuilt from the row's original before-data against the new
            // after-data. The before side is never replaced on a merge.
            ChgUtils.setDataCompare(entryItem, entryItem.getString("paramdatabefore_tag"), dataAfter);
            LOGGER.info("addDispatchInfoToChgRecord: merge done, dispatchId: {}, chgRecordId: {}", dispatchId, chgRecordId);
        } else {
            // 不存在则新增
            LOGGER.info("addDispatchInfoToChgRecord: add new, dispatchId: {}, chgRecordId: {}", dispatchId, chgRecordId);
            DynamicObject entryItem = paramEntry.addNew();
            // New row: the same dispatch object is passed as both before and after. The
            // before-JSON captured ahead of the date change carries the old values.
            ChgUtils.buildChgRecordEntry(entryItem, "1", HRPI_DISPATCHINFO, dispatchInfo, dispatchInfo, dataBeforeJson, null, null, privacyPropJson);
            LOGGER.info("addDispatchInfoToChgRecord: add done, dispatchId: {}, chgRecordId: {}", dispatchId, chgRecordId);
        }
    }
    //endregion
}
