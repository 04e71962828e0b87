/*
 * Holds a user's applied conferences in a list and answers membership queries on it by session
 * order, by description, or by both. Each query is a linear scan that stops at the first match.
 * Removal drops every entry whose description matches. The list starts empty, but the list
 * constructor and the setter store the caller's list itself, so later changes are shared with the
 * caller.
 */
package es.norvoro.geotec.AgileUsers.Tasks;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UserAppliedConferences {
	
	List<UserAppliedConference> conferences=new ArrayList<UserAppliedConference>();

	public UserAppliedConferences() {
	}
	
	public UserAppliedConferences(List<UserAppliedConference> conferences) {
		super();
		this.conferences = conferences;
	}

	public List<UserAppliedConference> getConferences() {
		return conferences;
	}

	public void setConferences(List<UserAppliedConference> conferences) {
		this.conferences = conferences;
	}
	
	public void addElement(UserAppliedConference conf){
		conferences.add(conf);
	}
	/*
	 * retorna si alguna conferencia concuerda en orden y descripción
	 */
	public boolean isInMyConferences(int order, String desc){
        Log.d("desc q aplega_comp", desc);
		for(int j=0; j<conferences.size(); j++){
			UserAppliedConference auxConf= conferences.get(j);
			int ord=auxConf.getOrderSession();
			String str_des=auxConf.getShortDescription();
            Log.d("a comparar_comp", str_des);
			// Both values must match on the same entry; one entry matching only the order and
			// another matching only the description does not count.
			if(ord==order && str_des.equals(desc)){
				return true;
			}
		}
		return false;
	}

	public boolean isInMyConferences(int order){
        for(int j=0; j<conferences.size(); j++){
            UserAppliedConference auxConf= conferences.get(j);
            int ord=auxConf.getOrderSession();
            if(ord==order){
                return true;
            }
        }
        return false;
    }
	
	/*
	 * retorna si alguna conferencia concuerda en descripción
	 */
	public boolean isInMyConferences(String desc){
        Log.d("desc q aplega_desc", desc);
		for(int j=0; j<conferences.size(); j++){
			UserAppliedConference auxConf= conferences.get(j);
			String str_des=auxConf.getShortDescription();
            Log.d("a comparar_desc", str_des);
			if(str_des.equals(desc)){
                return true;
			}
		}
		return false;
	}
	/*
	 * Borra del array las conferencias con la descripción dada
	 */
	public void deleteElementConference(String desc){
		for(int j=0; j<conferences.size(); j++){
			UserAppliedConference auxConf= conferences.get(j);
			if(auxConf.getShortDescription().equals(desc)){
                Log.d("se ha borrado", "ok");
				conferences.remove(j);
				// Stepping j back after remove re-checks the element that shifted into slot j.
				// With descriptions A, A, B and desc A, both A entries are removed, not only the
				// first.
				j--;
			}
		}
	}
	
	public void clearAllElements(){
		conferences.clear();
	}

}
