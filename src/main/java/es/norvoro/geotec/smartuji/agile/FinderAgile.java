/*
 * Searches a conference-program feature layer in the background and hands the parsed rows back to
 * the activity. There are three entry points: execute does a free-text search over author, session
 * and room fields, executeForTheCalendar fetches every row, and searchByRoom matches one room code
 * exactly. Each one builds a Query and starts an AsyncQueryTaskAgile. Its onPostExecute turns the
 * returned graphics into FinderAgileResult objects and picks the activity callback from the
 * isByRoom and isForTheCalendar fields. Those flags are instance state read when the task
 * finishes, so starting another search on the same instance first changes where earlier results
 * go.
 */
package es.norvoro.geotec.smartuji.agile;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import com.esri.core.geometry.Point;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.ags.query.Query;
import com.esri.core.tasks.ags.query.QueryTask;

import es.norvoro.geotec.smartuji.CartographicNavigation.ActivityLibrarySmartUJI;

import java.util.Map;

public class FinderAgile {

	/**
	 * strSearchUpper outlives the query because onPostExecute stores it on every result as the
	 * searched text.
	 */
	private String strSearch,strSearchUpper,query,queryNamePonen,queryEspacioInterior,queryDay;

	private String URIServiceRooms = "http://gis.example:6080/arcgis/rest/services/AGILE/UJI_Agile/MapServer/70";
	/**
	 * Every query runs against this layer; doInBackground builds its QueryTask from this URL.
	 */
	private String URIServiceConference = "http://gis.example:6080/arcgis/rest/services/AGILE/UJI_Agile/MapServer/71";
	
	/**
	 * Routing flags read in onPostExecute at completion time, not when the task starts.
	 */
	private Boolean isByRoom = false;
	private Boolean isForTheCalendar = false;
	
	private ActivityLibrarySmartUJI act;
	
	public FinderAgile(ActivityLibrarySmartUJI act){ 
		this.act = act;
		// With the search text left empty, execute builds LIKE '%%' tests, which match any row
		// with a non-null value in at least one searched column.
		strSearch = "";
	}
	
	/**
	 * Sets strSearch, which both search paths upper-case; the constructor above leaves it empty.
	 */
	public FinderAgile(CharSequence charSequence, ActivityLibrarySmartUJI activityLibrarySmartUJI) {
		this.act = activityLibrarySmartUJI;
		// charSequence must be non-null, since toString is called on it.
		strSearch = charSequence.toString();
	}

	public void execute(){
		isByRoom = false;
		searchAgileData();
	}
	
	public void executeForTheCalendar(){
		isByRoom = false;
		// Nothing in this class sets this back to false, so a later execute on the same instance
		// also sends its results to setCalendar.
		isForTheCalendar = true;
		searchAgileProgramData();
	}

	// Escapa las comillas simples para usar el texto dentro de un literal de la cláusula where
	private static String escapeWhereLiteral(String text){
		if(text == null){
			return null;
		}
		// Doubling each quote keeps the text inside one SQL string literal, e.g. O'Neil becomes
		// O''Neil. A null passes through, and string concatenation then inserts the word null.
		return text.replace("'", "''");
	}

	@SuppressLint("DefaultLocale")
	private void searchAgileProgramData(){

		
		// Set only so that onPostExecute can tag results; the where clause below does not use it.
		strSearchUpper = strSearch.toUpperCase();

		Query q = new Query();


		String[] queries = new String[1];
		// 1=1 selects every row of the layer, so the calendar receives the full program.
		queries[0] = "1=1 ";
		

		String strWhere = queries[0];
		
		Log.e("query", strWhere);

		
		q.setWhere(strWhere);

		// Geometry is skipped because X, Y and FLOOR arrive as attribute fields, which
		// onPostExecute reads.
		q.setReturnGeometry(false);

		// Requests all attributes; onPostExecute casts many of them by name.
		String[] outPut = {"*"};
		q.setOutFields(outPut);

		AsyncQueryTaskAgile agileTask = new AsyncQueryTaskAgile();

		agileTask.execute(q);
	}
	
	/**
	 * Matches the room code exactly, and the results go to showPopupInfoAgile. An empty result
	 * shows nothing at all.
	 */
	public void searchByRoom(String roomID){
		isByRoom = true;
		Query q = new Query();
		String strWhere = "CODROOM = '" + escapeWhereLiteral(roomID) + "'";
		q.setWhere(strWhere);
		q.setReturnGeometry(false);

		String[] outPut = {"*"};
		q.setOutFields(outPut);

		AsyncQueryTaskAgile agileTask = new AsyncQueryTaskAgile();

		agileTask.execute(q);
	}

	@SuppressLint("DefaultLocale")
	private void searchAgileData(){

		strSearchUpper = strSearch.toUpperCase();
		// Upper-cased before quotes are doubled, e.g. d'arc becomes D''ARC in every pattern.
		String strSearchEscaped = escapeWhereLiteral(strSearchUpper);

		Query q = new Query();

		// Sixteen substring tests, one per searched column: eleven author fields, speaker name,
		// session name, description, type and room code.
		String[] queries = new String[16];
		queries[0] = "AUTOR1 LIKE '%"+strSearchEscaped+"%' ";
		queries[1] = "AUTOR2 LIKE '%"+strSearchEscaped+"%' ";
		queries[2] = "AUTOR3 LIKE '%"+strSearchEscaped+"%' ";
		queries[3] = "AUTOR4 LIKE '%"+strSearchEscaped+"%' ";
		queries[4] = "AUTOR5 LIKE '%"+strSearchEscaped+"%' ";
		queries[5] = "AUTOR6 LIKE '%"+strSearchEscaped+"%' ";
		queries[6] = "AUTOR7 LIKE '%"+strSearchEscaped+"%' ";
		queries[7] = "AUTOR8 LIKE '%"+strSearchEscaped+"%' ";
		queries[8] = "AUTOR9 LIKE '%"+strSearchEscaped+"%' ";
		queries[9] = "AUTOR10 LIKE '%"+strSearchEscaped+"%' ";
		queries[10] = "AUTOR11 LIKE '%"+strSearchEscaped+"%' ";
		queries[11] = "NAMEPONEN LIKE '%"+strSearchEscaped+"%' ";
		queries[12] = "NAMESESSION LIKE '%"+strSearchEscaped+"%' ";
		queries[13] = "DESCRIPTIONSESSION LIKE '%"+strSearchEscaped+"%' ";
		queries[14] = "TYPESESSION LIKE '%"+strSearchEscaped+"%' ";
		queries[15] = "CODROOM LIKE '%"+strSearchEscaped+"%'";
		
		
		

		// Joins the tests with OR, so a row matches when any column contains the text. Every entry
		// but the last ends in a space, which gives "AUTOR1 LIKE '%X%' OR AUTOR2 LIKE '%X%' ...".
		String strWhere = queries[0];

		for(int i = 1;i<queries.length;i++){
			strWhere += ("OR "+queries[i]);
		}
		
		Log.e("query", strWhere);

		
		q.setWhere(strWhere);

		q.setReturnGeometry(false);

		String[] outPut = {"*"};
		q.setOutFields(outPut);

		AsyncQueryTaskAgile agileTask = new AsyncQueryTaskAgile();

		agileTask.execute(q);
	}

	/**
	 * Runs the query off the UI thread and delivers the FeatureSet back on it. It reads the outer
	 * instance's flags and strSearchUpper only when the query finishes.
	 */
	private class AsyncQueryTaskAgile extends AsyncTask<Query, Void, FeatureSet>
 {

		@Override
		protected FeatureSet doInBackground(Query... q){

			QueryTask qTask = new QueryTask(URIServiceConference);
			FeatureSet fs = null;
			Log.e("async", "estoy en la tarea asincrona");
			// Any failure is printed and swallowed, leaving fs null; onPostExecute then reaches no
			// activity callback.
			try {
				fs= qTask.execute(q[0]);

			}catch(Exception e) {
				System.out.println(e.getMessage());
			}

			return fs;
		}

		@Override
		protected void onPostExecute(FeatureSet result) {
			// A null set or a null graphics array ends here silently, with no callback.
			if(result != null){
				Graphic[] grs=result.getGraphics();
				if(grs != null){
					Log.e("resultados", String.valueOf(grs.length));
					FinderAgileResult[] results = new FinderAgileResult[grs.length];
					if(grs.length > 0){
                        //Parseo de los resultados
                        for(int i=0;i<grs.length;i++){
                                // The casts assume server types. H_INI, MIN_INI, H_FIN, MIN_FIN,
                                // X, Y and FLOOR must be Integer; a null in any of them throws on
                                // unboxing into the int setters or locals.
                                Map<String, Object> res=grs[i].getAttributes();
                                results[i] = new FinderAgileResult();
                                
                                results[i].setDay(((String) res.get("DAY")));
                                results[i].setH_ini((Integer) res.get("H_INI"));
                                results[i].setM_ini((Integer) res.get("MIN_INI"));
                                results[i].setH_fin((Integer) res.get("H_FIN"));
                                results[i].setM_fin((Integer) res.get("MIN_FIN"));
                                // A missing ORDERSESSION becomes 0, which makes getOrderString
                                // return an empty string.
                                if(res.get("ORDERSESSION") != null){
                                        results[i].setOrderSession((Integer) res.get("ORDERSESSION"));
                                }else{
                                        results[i].setOrderSession(0);
                                }
                                
                                results[i].setNamePonence(((String) res.get("NAMEPONEN")));
                                results[i].setNameSession(((String) res.get("NAMESESSION")));
                                results[i].setDescriptionSession(((String) res.get("DESCRIPTIONSESSION")));
                                results[i].setTypeSession(((String) res.get("TYPESESSION")));
                                results[i].setShortDesc(((String) res.get("SHORTDESC")));
                                results[i].setString_ID(((String) res.get("STRING_ID")));
                                results[i].setHashTag(((String) res.get("HASHTAG")));
                                
                                int x = (Integer) res.get("X");
                                int y = (Integer) res.get("Y");
                                int floor = (Integer) res.get("FLOOR");
                                // Integer coordinates are widened to double for the Point.
                                Point p = new Point(x, y); 
                                
                                results[i].setCodeRoom(((String) res.get("CODROOM")));
                                results[i].setPoint(p);
                                results[i].setFloor(floor);
                                String autorPrefix = "AUTOR";
                                // Reads AUTOR1 to AUTOR11 into slots 0 to 10; absent authors stay
                                // null.
                                String[] autors = new String[11];
                                for(int j=0;j<autors.length;j++){
                                        int c = j+1;
                                        autors[j] = (String) res.get(autorPrefix+c);
                                }
                                results[i].setAuthors(autors);
                                // The results come from the no-arg constructor, so the match flags
                                // are not computed yet; isSession recomputes them from this text.
                                results[i].setSearchedText(strSearchUpper);
                        }
                        
                        /*Comprobar si es una llamada por room, que muestra un popup, o si es por buscador de texto, la que lanza una lista*/
                        Log.i("is for the calendar", String.valueOf(isForTheCalendar));
                        // A room lookup takes precedence over the calendar flag.
                        if(isByRoom){
                                act.showPopupInfoAgile(results);
                        }else if(isForTheCalendar){
                                act.setCalendar(results);
                        }else{
                                act.showAgileResultList(results);
                        }
					}else{
						Log.i("is for the calendar", String.valueOf(isForTheCalendar));
						// With zero rows, room lookups show nothing, while list and calendar
						// callers still receive an empty array.
						if(!isByRoom){
							if(isForTheCalendar){
								act.setCalendar(results);
							}else{
								act.showAgileResultList(results);
							}
						}
					}
				}
			}


		}
	}

}
