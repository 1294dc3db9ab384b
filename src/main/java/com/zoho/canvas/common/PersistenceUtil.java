/*
 * Gets Persistence handles from the PersistenceHandler singleton and deletes rows in chunks. Each
 * delete helper repeats a limited delete until a pass removes fewer rows than the batch size.
 */
package com.zoho.canvas.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.persistence.Persistence;
import com.zoho.canvas.handler.PersistenceHandler;
import com.zoho.common.standards.ClassInfo;

@ClassInfo(layer=ClassInfo.Layer.BUSINESS)
public class PersistenceUtil {


	public static Persistence getPersistenceHandle() throws Exception{
	    return PersistenceHandler.getInstance().getPersistenceHandle();
    }
    public static Persistence getPersistenceHandle(Long zgid) throws Exception {
        return PersistenceHandler.getInstance().getPersistenceHandle(zgid);
    }
    public static void deleteWithLimit(String tableName,Criteria cr,int limit)throws Exception{
		Persistence per=PersistenceUtil.getPersistenceHandle();
		// Each pass removes at most limit rows with the same criteria; with 1200 matches and limit
		// 500 the passes delete 500, 500, 200 and stop.
		int i=limit;
		do{
			DeleteQuery dq = new DeleteQueryImpl(tableName);
			dq.setCriteria(cr);
			dq.setLimit(limit);
			i=per.delete(dq);
		}while(i==limit);
	}
	
	/**
	 * Only the two named tables get a sort column; any other table is deleted in 500-row passes
	 * without ordering.
	 */
	public static void deleteRowsInBatch(String tableName,Persistence pers,Criteria delCri) throws Exception{
		String columnName=null;
		if(tableName.equals("CrmViewComponents")){
			columnName="VIEWCOMPONENTID";
		}
		else if(tableName.equals("CrmViewSettings")){
			columnName="CONFIGID";
		}
		int deletedRows;
		DeleteQueryImpl deleteQueryImpl = new DeleteQueryImpl(tableName);
		deleteQueryImpl.setLimit(500);
		// With null criteria no filter is set, so every row of the table is deleted, 500 per pass.
		if(delCri!=null){
			deleteQueryImpl.setCriteria(delCri);
			if(columnName!=null){
				deleteQueryImpl.addSortColumn(new SortColumn(Column.getColumn(tableName, columnName), true));
			}
		}
		do{
			deletedRows = pers.delete(deleteQueryImpl);
		}while(deletedRows==500);
	}

	/**
	 * Loops only while a pass removes exactly 500 rows, so the caller's query needs a limit of 500
	 * to be deleted in batches.
	 */
	public static void deleteRowsInBatch(DeleteQueryImpl deleteQueryImpl) throws Exception{
		Persistence pers = getPersistenceHandle();
		int deletedRows;
		do{
			deletedRows = pers.delete(deleteQueryImpl);
		}while(deletedRows==500);
	}
}
