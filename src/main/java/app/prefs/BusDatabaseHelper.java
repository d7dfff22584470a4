/*
 * Caches bus-booking reference data and the user's recent searches in a local SQLite database of
 * six tables, which onCreate creates and onUpgrade rebuilds. Save methods take lists of model
 * objects and write them with INSERT OR REPLACE inside one transaction, storing a single space for
 * null or empty text. Read methods turn cursor rows back into model objects by column position, so
 * the column order in onCreate and the indices in the readers must stay in step. syncContactCities
 * derives contact cities from stored branch rows. Recent searches keep one row per route on save,
 * and trimRecentSearches caps them. Most methods open the writable database themselves and close
 * it before returning.
 */
package app.prefs;

import model.Banner;
import model.Branch;
import model.CityInfo;
import model.RecentSearch;
import model.SeatColorItem;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class BusDatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * Schema version passed to SQLiteOpenHelper; raising it makes an existing install run
	 * onUpgrade, which drops and recreates every table and discards all cached rows.
	 */
	static final int version=3;
    /**
     * Filled by getSourceCityNames and replaced on each call, so the field always holds the list
     * from the most recent load.
     */
    public String[] arrCities;
 
	// Removes the oldest recent search once more than 10 are stored
	public int trimRecentSearches()
	{
		SQLiteDatabase db=this.getWritableDatabase();
		boolean deleted=false;
		try
		{
			// The count comes from loading every row and reading getCount rather than from
			// COUNT(*); the cursor is closed before the variable is reused for the second query.
			String countquery="SELECT * FROM RecentSearchBus";
			Cursor cur=db.rawQuery(countquery, null);
			int count=cur.getCount();
			cur.close();
			// Only one row is removed per call: with 13 stored rows the count is 13, the MIN(ID)
			// row is deleted and 12 remain, so getting back down to 10 takes repeated calls.
			if(count>10)
			{
				// IDs grow with each insert, and saveRecentSearch reinserts a reused route, so the
				// lowest ID belongs to the least recently saved search.
				countquery=" SELECT  MIN(ID) FROM RecentSearchBus";
				cur=db.rawQuery(countquery, null);
				if(cur.getCount()>0)
				{
					cur.moveToFirst();
					String oldestId=cur.getString(0);
					db.delete("RecentSearchBus", "ID=?", new String[]{oldestId});
					deleted=true;
				}
				cur.close();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		db.close();
		// Returns 1 only when a row was actually deleted; 0 covers both a table at or under the
		// cap and an exception that was caught.
		return deleted ? 1 : 0;
	}

    /**
     * No table is created here; SQLiteOpenHelper opens the file lazily on the first
     * getWritableDatabase call, running onCreate for a new file or onUpgrade when version has
     * grown.
     */
    public BusDatabaseHelper(Context context) {
        super(context, "shrisairambus", null,version);
       
    }

    /**
     * Inserts each item as a new row keyed by seatId. SEAT_ID is the primary key, so replacing a
     * stored layout needs clearSeatLayouts first, or the constraint rejects inserts of ids already
     * present. No transaction wraps the loop, and an exception ends it silently.
     */
    public void saveSeatLayouts(final List<SeatColorItem> arSeatColors) {
       try
       {
    	   SQLiteDatabase db=this.getWritableDatabase();
    	   for(int i=0;i<arSeatColors.size();i++)
   		{
   			SeatColorItem seatColor=arSeatColors.get(i);
   			ContentValues cvRecord=new ContentValues();
   			cvRecord.put("SEAT_ID", seatColor.seatId);
   			cvRecord.put("SEAT_AVAILABLE", seatColor.availableColor);
   			cvRecord.put("SEAT_BOOKED", seatColor.bookedColor);
   			cvRecord.put("SEAT_LADIES", seatColor.ladiesColor);
   			cvRecord.put("SEAT_SELECTED", seatColor.selectedColor);
   			db.insert("SeatLayoutColor",null,cvRecord);
   		}
   		db.close();
       }
       catch(Exception ex)
       {
    	   
       }
		
	}
	/**
	 * Empties SeatLayoutColor; failures are silently ignored, so callers cannot tell whether the
	 * table was cleared.
	 */
	public void clearSeatLayouts() {
		try
		{
			SQLiteDatabase db=this.getWritableDatabase();
			db.execSQL("Delete From SeatLayoutColor");
			db.close();
		}
		catch(Exception s)
		{
		}
	}

    /**
     * Returns the cursor open and leaves the database open so the caller can still step through
     * it; the caller owns the cursor and must close it. Each row has only City_Name, at index 0.
     */
    public Cursor getContactCityCursor() {
       
        SQLiteDatabase db = this.getWritableDatabase();
        String[] columns = new String[]{
                "City_Name"
        };
        Cursor allRows  = db.query("ContactUscity",columns, null, null, null, null, null);	
        return allRows;
    }

    /**
     * Column 1 of SourceCityMaster is scm_CityName, per the layout in onCreate. The array is sized
     * from getCount, so every row fills one slot, and an empty table gives a zero-length array
     * rather than null.
     */
    public String[] getSourceCityNames() {

        SQLiteDatabase db = this.getWritableDatabase();
        // Cities saved without a positive orderBy hold NULL in SCM_OrderBy, and SQLite sorts NULL
        // before any number in ascending order, so those cities come first.
        String query="SELECT * FROM SourceCityMaster ORDER BY SCM_OrderBy";
        Cursor cur=db.rawQuery(query, null);
        arrCities = new String[cur.getCount()];

        if(cur.moveToFirst())
        {
            int pos=0;
            do
            {
                arrCities[pos] = cur.getString(1);
                pos++;
            }while(cur.moveToNext());
        }
        cur.close();
        db.close();
        return arrCities;
    }

    /**
     * Indices follow BannerInfo's layout in onCreate. The from and to dates in columns 3 and 4 are
     * not read into the Banner. An exception ends the read and returns whatever banners were
     * collected before it.
     */
    public List<Banner> getBannersType1() {
    	SQLiteDatabase db = this.getWritableDatabase();
        List<Banner> arBanners=new ArrayList<Banner>();
        String query="";
        try
        {    query="SELECT * FROM bannerInfo WHERE IM_Type = 1";
            Cursor cur=db.rawQuery(query, null);
            if(cur.getCount()>0)
            {
            	cur.moveToFirst();
            	while(!cur.isAfterLast())
            	{
            		Banner banner=new Banner();
            		banner.id=cur.getString(0);//ID
            		banner.type=cur.getString(1);//Type
            		banner.message=cur.getString(2);//Message
            		banner.duration=cur.getString(5);//Duration
            		arBanners.add(banner);
            		cur.moveToNext();
            	}
            }
            cur.close();
        }
        catch(Exception ex)
        {
        	
        }
        finally
        {
            db.close();
        }
		return arBanners;
	}

    /**
     * Same mapping and error handling as getBannersType1, selecting rows whose type text is '2'.
     */
    public List<Banner> getBannersType2() {
    	SQLiteDatabase db = this.getWritableDatabase();
        List<Banner> arBanners=new ArrayList<Banner>();
        String query="";
        try
        {    query="SELECT * FROM bannerInfo WHERE IM_Type = 2";
            Cursor cur=db.rawQuery(query, null);
            if(cur.getCount()>0)
            {
            	cur.moveToFirst();
            	while(!cur.isAfterLast())
            	{
            		Banner banner=new Banner();
            		banner.id=cur.getString(0);//ID
            		banner.type=cur.getString(1);//Type
            		banner.message=cur.getString(2);//Message
            		banner.duration=cur.getString(5);//Duration
            		arBanners.add(banner);
            		cur.moveToNext();
            	}
            }
            cur.close();
        }
        catch(Exception ex)
        {
        	
        }
        finally
        {
            db.close();
        }
		return arBanners;
	}

    /**
     * Same as getBannersType1 for type '4'; none of these readers selects type 3 or any other
     * type.
     */
    public List<Banner> getBannersType4() {
    	SQLiteDatabase db = this.getWritableDatabase();
        List<Banner> arBanners=new ArrayList<Banner>();
        String query="";
        try
        {    query="SELECT * FROM bannerInfo WHERE IM_Type = 4";
            Cursor cur=db.rawQuery(query, null);
            if(cur.getCount()>0)
            {
            	cur.moveToFirst();
            	while(!cur.isAfterLast())
            	{
            		Banner banner=new Banner();
            		banner.id=cur.getString(0);//ID
            		banner.type=cur.getString(1);//Type
            		banner.message=cur.getString(2);//Message
            		banner.duration=cur.getString(5);//Duration
            		arBanners.add(banner);
            		cur.moveToNext();
            	}
            }
            cur.close();
        }
        catch(Exception ex)
        {
        	
        }
        finally
        {
            db.close();
        }
		return arBanners;
	}
    
    /**
     * Reads every stored branch and keeps only those whose IsActive column, copied into status
     * from index 7, equals "1"; the Status column at index 10 is not consulted. saveContactUsInfos
     * stores only branches flagged "1", so rows it wrote all pass this filter.
     */
    public List<Branch> getContactUsInfos()
	{
		SQLiteDatabase db = this.getWritableDatabase();
        List<Branch> arBranches=new ArrayList<Branch>();
        String query="";
        try
        {    query="SELECT * FROM ContactUsInfo ";
            Cursor cur=db.rawQuery(query, null);
            if(cur.getCount()>0)
            {
            	cur.moveToFirst();
            	while(!cur.isAfterLast())
            	{
            		Branch branch=new Branch();
            		branch.id=cur.getString(0);//ID
            		branch.cityName=cur.getString(1);//CityName
            		branch.cityAreaName=cur.getString(2);//CityAreaName
            		branch.address=cur.getString(3);//Address
            		branch.stateName=cur.getString(4);//StateName
            		branch.contactNumber=cur.getString(5);//ContactNumber
            		branch.emailId=cur.getString(6);//EmailID
            		branch.status=cur.getString(7);//IsActive
            		// OrderBy sits at index 11 because CreateDate, ModifyDate and Status occupy 8
            		// to 10; the list is not sorted by it here.
            		branch.orderBy=cur.getString(11);//OrderBy
            		if(branch.status!=null)
            		{
	            		if(branch.status.length()>0)
	            		{
	            			if(branch.status.equalsIgnoreCase("1"))
	            				arBranches.add(branch);
	            		}
            		}
            		cur.moveToNext();
            	}
            }
            cur.close();
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
        finally
        {
            db.close();
        }
		return arBranches;
	}
    
    /**
     * Returns at most the 10 newest searches, newest first, because IDs rise with each insert. The
     * table itself can hold more until trimRecentSearches runs.
     */
    public List<RecentSearch> getRecentSearches()
	{
		SQLiteDatabase db = this.getWritableDatabase();
        List<RecentSearch> searches=new ArrayList<RecentSearch>();
        String query="SELECT * FROM RecentSearchBus ORDER BY ID DESC LIMIT 10 ";
        Cursor cur=db.rawQuery(query, null);
        if(cur.getCount()>0)
        {
        	cur.moveToFirst();
        	while(!cur.isAfterLast())
        	{
        		RecentSearch search=new RecentSearch();
        		// The ID value is read but not kept; RecentSearch receives only the route and date
        		// fields.
        		cur.getString(0);//ID
        		search.fromId=cur.getString(1);//FROM_ID
        		search.toId=cur.getString(2);//TO_ID
        		search.fromCity=cur.getString(3);//FROM_CITY
        		search.toCity=cur.getString(4);//TO_CITY
        		search.date=cur.getString(5);//Date
        		searches.add(search);
        		cur.moveToNext();
        	}
        }
        cur.close();
        db.close();
		return searches;
	}    

    /**
     * Returns an empty list when the table is empty or a read throws, and otherwise a list with
     * exactly one element.
     */
    public List<SeatColorItem> getSeatLayouts()
	{
		SQLiteDatabase db = this.getWritableDatabase();
        List<SeatColorItem> seatColors=new ArrayList<SeatColorItem>();
        String query="SELECT * FROM SeatLayoutColor";
        Cursor cur=db.rawQuery(query, null);
        try
        {
            if(cur.getCount()>0)
            {
            	// only the first row is read
            	cur.moveToFirst();
            		SeatColorItem seatColor=new SeatColorItem();
            		// The primary key column becomes seatId through getInt; the other four columns
            		// are colour strings in the order saveSeatLayouts writes them.
            		seatColor.seatId=cur.getInt(0);//ID
            		seatColor.availableColor=cur.getString(1);//SEAT_AVAILABLE
            		seatColor.bookedColor=cur.getString(2);//SEAT_BOOKED
            		seatColor.ladiesColor=cur.getString(3);//SEAT_LADIES
            		seatColor.selectedColor=cur.getString(4);//SEAT_SELECTED
            		seatColors.add(seatColor);
            }
        }
        catch(Exception ex)
        {
        	
        }
        finally
        {
            cur.close();
            db.close();
        }
		return seatColors;
	}

    
    /**
     * Returns the stored name on an exact, case-sensitive match, or null when no row has it. The
     * database is not closed here, because syncContactCities calls this while its own cursor on
     * the same helper database is still open, and closing would shut that shared instance.
     */
    public String findContactCity(String city){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor chName = db.rawQuery("SELECT * FROM ContactUscity  WHERE City_Name=? ", new String[]{city});
        if (chName.getCount() < 1){ // name does not exist
            chName.close();
            return null;
        }
        chName.moveToFirst();
        String name = chName.getString(chName.getColumnIndex("City_Name"));
        chName.close();
        return name;
    }


    /**
     * Writes all banners in one transaction: either every banner with an id is stored, or an
     * exception stores none and false is returned. INSERT OR REPLACE keyed on IM_ID updates an
     * existing banner instead of duplicating it, and banners with a null or empty id are skipped.
     */
    public boolean saveBanners(final List<Banner> arBanners)
	{
		SQLiteDatabase db=this.getWritableDatabase();
		try
		{
			db.beginTransaction();
			SQLiteStatement insert = db.compileStatement("INSERT OR REPLACE INTO BannerInfo (IM_ID,IM_Type,IM_Message,IM_FromDate,IM_ToDate,IM_Duration) VALUES (?,?,?,?,?,?)");
			for(int i=0;i<arBanners.size();i++)
			{
				Banner objBanner=new Banner();
				objBanner=arBanners.get(i);
				
				if(objBanner.id!=null && objBanner.id.length()>0)
            	{
            		// Long.valueOf throws NumberFormatException for a non-numeric id such as "A1",
            		// which aborts the whole batch through the catch below.
            		insert.bindLong(1, Long.valueOf(objBanner.id));
            		if(objBanner.type!=null)
                	{
                		if(objBanner.type.length()>0)
                		{
                			insert.bindString(2, objBanner.type);
                		}
                		else
                		{
                			// Blank text is stored as a single space because every BannerInfo text
                			// column is NOT NULL; the same substitution repeats for each field
                			// below.
                			insert.bindString(2, " ");
                		}
                	}
                	else
                	{
                		insert.bindString(2, " ");
                	}
                	
                	if(objBanner.message!=null)
                	{
                		if(objBanner.message.length()>0)
                		{
                			insert.bindString(3, objBanner.message);
                		}
                		else
                		{
                			insert.bindString(3, " ");
                		}
                	}
                	else
                	{
                		insert.bindString(3, " ");
                	}

                	if(objBanner.fromDate!=null)
                	{
                		if(objBanner.fromDate.length()>0)
                		{
                			insert.bindString(4, objBanner.fromDate);
                		}
                		else
                		{
                			insert.bindString(4, " ");
                		}
                	}
                	else
                	{
                		insert.bindString(4, " ");
                	}

                	if(objBanner.toDate!=null)
                	{
                		if(objBanner.toDate.length()>0)
                		{
                			insert.bindString(5, objBanner.toDate);
                		}
                		else
                		{
                			insert.bindString(5, " ");
                		}
                	}
                	else
                	{
                		insert.bindString(5, " ");
                	}

                	if(objBanner.duration!=null)
                	{
                		if(objBanner.duration.length()>0)
                		{
                			insert.bindString(6, objBanner.duration);
                		}
                		else
                		{
                			insert.bindString(6, " ");
                		}
                	}
                	else
                	{
                		insert.bindString(6, " ");
                	}
                	
                	insert.execute();
					// Clearing after each row keeps one banner's values from carrying into the
					// next execution of the reused statement.
					insert.clearBindings();
            	}
			}
			db.setTransactionSuccessful();
			// Ending the transaction after marking it successful commits it; an exception before
			// setTransactionSuccessful leads to the rollback in the catch.
			db.endTransaction();
			db.close();
			return true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// The failed save is rolled back; a transaction left open would keep the database
			// locked for every later write.
			if(db.inTransaction())
				db.endTransaction();
		}
		
		db.close();
		return false;
	}
    
    /**
     * Stores branches in one transaction, replacing any row with the same ID; a parsing or
     * database exception rolls back the whole batch and returns false. For example, id "12" with
     * isActive "1" is written as row 12, while id "13" with isActive "0" is skipped.
     */
    public boolean saveContactUsInfos(final List<Branch> arBranches)
	{
		SQLiteDatabase db=this.getWritableDatabase();
		try
		{
			db.beginTransaction();
			SQLiteStatement insert = db.compileStatement("INSERT OR REPLACE INTO ContactUsInfo (ID,CityName,CityAreaName,Address,StateName,ContactNumber,EmailID,IsActive,CreateDate,ModifyDate,Status,OrderBy) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
			for(int i=0;i<arBranches.size();i++)
			{
				Branch objBranch=new Branch();
				objBranch=arBranches.get(i);
				
				// only active branches are stored
				if(objBranch.id!=null)
            	{
            		// Only branches whose isActive is "1" are written; inactive ones and those without
            		// the flag are never cached.
            		if(objBranch.id.length()>0 && "1".equals(objBranch.isActive))
            		{
            			// Integer.parseInt rejects non-numeric ids and ids beyond the int range,
            			// throwing into the catch and discarding every branch in the batch.
            			insert.bindLong(1,Integer.parseInt(objBranch.id));
		            		
		                	if(objBranch.cityName!=null)
		                	{
		                		if(objBranch.cityName.length()>0)
		                		{
		                			insert.bindString(2, objBranch.cityName);
		                		}
		                		else
		                		{
		                			// ContactUsInfo columns allow NULL, but blanks are still
		                			// stored as a single space, so readers such as
		                			// getContactModifyDate and syncContactCities see " " rather
		                			// than null for a missing city name.
		                			insert.bindString(2, " ");
		                		}
		                	}
		                	else
		                	{
		                		insert.bindString(2, " ");
		                	}

		                	if(objBranch.cityAreaName!=null)
		                	{
		                		if(objBranch.cityAreaName.length()>0)
		                		{
		                			insert.bindString(3, objBranch.cityAreaName);
		                		}
		                		else
		                		{
		                			insert.bindString(3, " ");
		                		}
		                	}
		                	else
		                	{
		                		insert.bindString(3, " ");
		                	}

		                	if(objBranch.address!=null)
		                	{
		                		if(objBranch.address.length()>0)
		                		{
		                			insert.bindString(4, objBranch.address);
		                		}
		                		else
		                		{
		                			insert.bindString(4, " ");
		                		}
		                	}
		                	else
		                	{
		                		insert.bindString(4, " ");
		                	}

		                	if(objBranch.stateName!=null)
		                	{
		                		if(objBranch.stateName.length()>0)
		                		{
		                			insert.bindString(5, objBranch.stateName);
		                		}
		                		else
		                		{
		                			insert.bindString(5, " ");
		                		}
		                	}
		                	else
		                	{
		                		insert.bindString(5, " ");
		                	}
		                	if(objBranch.contactNumber!=null)
		                	{
		                		if(objBranch.contactNumber.length()>0)
		                		{
		                			insert.bindString(6, objBranch.contactNumber);
		                		}
		                		else
		                		{
		                			insert.bindString(6, " ");
		                		}
		                	}
		                	else
		                	{
		                		insert.bindString(6, " ");
		                	}
		                	if(objBranch.emailId!=null)
		                	{
		                		if(objBranch.emailId.length()>0)
		                		{
		                			insert.bindString(7, objBranch.emailId);
		                		}
		                		else
		                		{
		                			insert.bindString(7, " ");
		                		}
		                	}
		                	else
		                	{
		                		insert.bindString(7, " ");
		                	}
		                	if(objBranch.isActive!=null)
		                	{
		                		if(objBranch.isActive.length()>0)
		                		{
		                			insert.bindString(8, objBranch.isActive);
		                		}
		                		else
		                		{
		                			insert.bindString(8, " ");
		                		}
		                	}
		                	else
		                	{
		                		insert.bindString(8, " ");
		                	}
		                	if(objBranch.createDate!=null)
		                	{
		                		if(objBranch.createDate.length()>0)
		                		{
		                			insert.bindString(9, objBranch.createDate);
		                		}
		                		else
		                		{
		                			insert.bindString(9, " ");
		                		}
		                	}
		                	else
		                	{
		                		insert.bindString(9, " ");
		                	}
		                	if(objBranch.modifyDate!=null)
		                	{
		                		if(objBranch.modifyDate.length()>0)
		                		{
		                			insert.bindString(10, objBranch.modifyDate);
		                		}
		                		else
		                		{
		                			insert.bindString(10, " ");
		                		}
		                	}
		                	else
		                	{
		                		insert.bindString(10, " ");
		                	}
		                	if(objBranch.status!=null)
		                	{
		                		if(objBranch.status.length()>0)
		                		{
		                			insert.bindString(11, objBranch.status);
		                		}
		                		else
		                		{
		                			insert.bindString(11, " ");
		                		}
		                	}
		                	else
		                	{
		                		insert.bindString(11, " ");
		                	}
		                	if(objBranch.orderBy!=null)
		                	{
		                		if(objBranch.orderBy.length()>0)
		                		{
		                			insert.bindString(12, objBranch.orderBy);
		                		}
		                		else
		                		{
		                			insert.bindString(12, " ");
		                		}
		                	}
		                	else
		                	{
		                		insert.bindString(12, " ");
		                	}
		                    insert.execute();
		                    // Reset so the next branch starts from unbound parameters.
		                    insert.clearBindings();
            		}
            	}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			return true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// The failed save is rolled back; a transaction left open would keep the database
			// locked for every later write.
			if(db.inTransaction())
				db.endTransaction();
		}
		
		db.close();
		return false;
	}

    
    /**
     * Returns the ModifyDate of the first branch whose CityName matches exactly, or null when none
     * does; like findContactCity, it leaves the database open.
     */
    public String getContactModifyDate(String cityName){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor chName = db.rawQuery("SELECT ModifyDate FROM ContactUsInfo  WHERE CityName=?", new String[]{cityName});
        if (chName.getCount() < 1){ // name does not exist
            chName.close();
            return null;
        }
        chName.moveToFirst();
        String modifyDate = chName.getString(chName.getColumnIndex("ModifyDate"));
        chName.close();
        return modifyDate;
    }


    // Returns the ID of the last matching row, or 0 if none matches
    public int getSourceCityId(String city){
        String query="SELECT scm_CityID FROM SourceCityMaster WHERE scm_CityName = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        // String.valueOf turns a null city into the text "null", so a null argument looks up that
        // literal name instead of failing.
        Cursor csrCities=db.rawQuery(query, new String[]{String.valueOf(city)});
        int cityId=0;
        if(csrCities.moveToFirst())
        {
            do
            {
                // Each matching row overwrites cityId, so with duplicate names the row visited
                // last wins.
                cityId=csrCities.getInt(0);
            }while(csrCities.moveToNext());
        }
        csrCities.close();
        db.close();
        return cityId;
    }


    /**
     * Copies each CityName from ContactUsInfo into ContactUscity unless that exact name is already
     * there, so ContactUscity ends up with one row per distinct branch city. Repeats within one
     * pass are caught too, because each insert lands before the next findContactCity lookup.
     * Existing ContactUscity rows are never removed here; clearContactUsInfo empties the table.
     */
    public void syncContactCities(){
        SQLiteDatabase db= null;
        String cityNameIndex = "CityName";

        String query="SELECT CityName FROM ContactUsInfo";
        db = this.getWritableDatabase();
        Cursor csrCities=db.rawQuery(query, null);
        if(csrCities!=null)
        {
            if(csrCities.moveToFirst())
            {
                do
                {
                    String city  = csrCities.getString(csrCities.getColumnIndex(cityNameIndex));
                    ContentValues values = new ContentValues();
                    values.put("City_Name", city);
                    String val = findContactCity(city); // already exists in database
                    if (val != null && val.length() > 0) {
                        if (val.equals(city)) {

                        }
                    }else{

                        // City_ID autoincrements, so only the name is supplied; the returned row
                        // id is not used.
                        long newCityRowId = db.insert("ContactUscity", null, values); // inserting new city only.

                    }

                }while(csrCities.moveToNext());
            }
            csrCities.close();

            db.close();
        }


    }

    /**
     * Writes cities in one transaction with INSERT OR REPLACE keyed on scm_CityID. An exception
     * rolls the batch back and is swallowed, so the caller gets no signal of failure.
     */
    public void saveSourceCities(List<CityInfo> arCities)
    {
		SQLiteDatabase db=this.getWritableDatabase();
        try
        {
        db.beginTransaction();
        SQLiteStatement insert = db.compileStatement("INSERT OR REPLACE INTO SourceCityMaster (scm_CityID,scm_CityName,SCM_OrderBy) VALUES (?,?,?)");
        for(int i=0;i<arCities.size();i++)
        {
        	CityInfo objCity=arCities.get(i);

        	// Cities whose id is zero or negative are skipped and never reach SourceCityMaster.
        	if (objCity.cityId>0)
        	{
        		insert.bindLong(1, objCity.cityId);
        		
            	if(objCity.cityName!=null)
            	{
            		if(objCity.cityName.length()>0)
            		{
            			insert.bindString(2, objCity.cityName);
            		}
            		else
            		{
            			insert.bindString(2, " ");
            		}
            	}
            	else
            	{
            		insert.bindString(2, " ");
            	}
            	
            	// When orderBy is not positive, parameter 3 stays unbound and SQLite stores NULL
            	// in SCM_OrderBy.
            	if(objCity.orderBy>0)
            	{
            		insert.bindLong(3, objCity.orderBy);
            	}
            	
                insert.execute();
                insert.clearBindings();
            }
        	else
        	{
        		// A city without an id is not stored.
                insert.clearBindings();
        	}
        	
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        }
        catch(Exception ex)
        {
        	if(db.inTransaction())
        		db.endTransaction();
        	db.close();
        }
    }


    /**
     * Saves a search so that each route, an exact FROM_ID and TO_ID pair, keeps one row. A
     * repeated route has its old row deleted and a fresh one inserted, which gives it an ID above
     * the remaining rows, so getRecentSearches lists it first. Returns 0 only when an exception is
     * thrown, and leaves capping the table to trimRecentSearches.
     */
    public int saveRecentSearch(RecentSearch objSearch) {
		// flag=1 for successful entry. flag=0 otherwise
        int flag = 1;
       
        SQLiteDatabase db;
       
        db = this.getWritableDatabase();
       
        String[] columns = new String[]{
        		"ID", "FROM_ID", "TO_ID", "FROM_CITY", "TO_CITY","DATE"
        };
        try{
        
            Cursor rcsearch=db.query("RecentSearchBus", columns, "FROM_ID=? and TO_ID=?", new String[]{objSearch.fromId,objSearch.toId},null, null, null);
           
            if (rcsearch.getCount()>0) // same route already exists
            {
               
            	rcsearch.moveToFirst();
            	String existingId=rcsearch.getString(0);
            	rcsearch.close();
                // Deleting and reinserting, rather than updating, is what moves the route to the
                // top, since the listing orders by ID, not by DATE.
                db.delete("RecentSearchBus", "ID=?", new String[]{existingId});
				
				 ContentValues cv=new ContentValues();
		           cv.put("FROM_ID", objSearch.fromId);
		           cv.put("TO_ID", objSearch.toId);
		           cv.put("FROM_CITY", objSearch.fromCity);
		           cv.put("TO_CITY", objSearch.toCity);
		           cv.put("DATE", objSearch.date);

				   db.insert("RecentSearchBus",null,cv);
            } 
			else
            {// new value
                rcsearch.close();
                ContentValues cv=new ContentValues();
                cv.put("FROM_ID", objSearch.fromId);
                cv.put("TO_ID", objSearch.toId);
                cv.put("FROM_CITY", objSearch.fromCity);
                cv.put("TO_CITY", objSearch.toCity);
                cv.put("DATE", objSearch.date);

                db.insert("RecentSearchBus",null,cv);
                // adding a new search to database

            }
            
        }catch (Exception e){
           flag = 0;
           e.printStackTrace();
        }
        db.close();
        return flag;
    }

	/**
	 * Runs once for a new database file and again from onUpgrade. The column order here fixes the
	 * cursor indices used by the readers, so adding a column in the middle shifts them. Only
	 * RecentSearchBus uses IF NOT EXISTS; the other CREATE statements need their tables absent,
	 * which onUpgrade ensures by dropping them first.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String tblCity="Create  table "+"SourceCityMaster" +"(scm_CityID INTEGER PRIMARY KEY ,scm_CityName TEXT ,SCM_OrderBy INTEGER)";
		db.execSQL(tblCity);
        String tblRecentSearch="CREATE TABLE IF NOT EXISTS " + "RecentSearchBus" +
                " ( ID INTEGER PRIMARY KEY,FROM_ID TEXT NOT NULL, TO_ID text not null , FROM_CITY text not null , TO_CITY text not null,DATE text not null);";
        db.execSQL(tblRecentSearch);
		String tblContactUsInfo="CREATE TABLE " + "ContactUsInfo"+" ( ID INTEGER PRIMARY KEY,CityName TEXT , CityAreaName TEXT" +				
				" ,Address TEXT ,StateName TEXT ,ContactNumber TEXT ,EmailID TEXT , IsActive TEXT ,CreateDate TEXT ,ModifyDate TEXT ,Status TEXT,OrderBy TEXT ) ";
		db.execSQL(tblContactUsInfo);
        String tblCityContactUs="CREATE TABLE " + "ContactUscity"+" ( City_ID INTEGER PRIMARY KEY AUTOINCREMENT, City_Name TEXT NOT NULL ) ";
        db.execSQL(tblCityContactUs);
        String tblBanners="CREATE TABLE " + "BannerInfo"+
                " ( IM_ID INTEGER PRIMARY KEY,IM_Type TEXT NOT NULL, IM_Message text not null , IM_FromDate text not null , IM_ToDate text not null,IM_Duration text not null);";
		db.execSQL(tblBanners);
        String tblSeatLayouts="CREATE TABLE " + "SeatLayoutColor"+
                " ( SEAT_ID INTEGER PRIMARY KEY,SEAT_AVAILABLE TEXT NOT NULL, SEAT_BOOKED text not null , SEAT_LADIES text not null , SEAT_SELECTED text not null);";
		db.execSQL(tblSeatLayouts);
	}

	/**
	 * Any version change drops all six tables and recreates them, discarding every cached row and
	 * saved recent search; no data is migrated.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS SourceCityMaster");
		db.execSQL("DROP TABLE IF EXISTS ContactUsInfo");
		db.execSQL("DROP TABLE IF EXISTS RecentSearchBus");
        db.execSQL("DROP TABLE IF EXISTS ContactUscity");
		db.execSQL("DROP TABLE IF EXISTS BannerInfo");
        db.execSQL("DROP TABLE IF EXISTS SeatLayoutColor");
		onCreate(db);
	}

	/**
	 * Unlike the other clear methods, this one does not catch exceptions, so they reach the
	 * caller.
	 */
	public void clearSourceCities() {
		SQLiteDatabase db=this.getWritableDatabase();
		db.execSQL("Delete From SourceCityMaster");
		db.close();
	}

	/**
	 * Returns 1 after BannerInfo is emptied, and 0 if opening the database or deleting threw.
	 */
	public int clearBanners() {
		try
		{
			SQLiteDatabase db=this.getWritableDatabase();
			db.execSQL("Delete From BannerInfo");
			db.close();
			return 1;
		}
		catch(Exception s)
		{
			return 0;
		}
	}

	/**
	 * Empties both tables together because syncContactCities derives ContactUscity from
	 * ContactUsInfo. Returns 1 on success and 0 on an exception, in which case ContactUscity may
	 * already be empty.
	 */
	public int clearContactUsInfo(){
	    try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("Delete From ContactUscity");
            db.execSQL("Delete From ContactUsInfo");
            db.close();
            return 1;
        }catch (Exception s){
	        return 0;
        }
    }
}
