/*
 * Builds a ToPayDetailResult during construction: praseJson creates it, has it parse the JSON
 * itself, and stores it for getResult.
 */
package sm.xue.model;

import org.json.JSONObject;

import sm.xue.result.ToPayDetailResult;

public class ToPayDetailModel {
      ToPayDetailResult result;
      public ToPayDetailModel(JSONObject json){
          result = praseJson(json);
      }
      
      private ToPayDetailResult praseJson(JSONObject detailJson){
          result = new ToPayDetailResult();
          result.parse(detailJson);
          return result;
          
      }
      
      public ToPayDetailResult getResult(){
          return result;
      }
}
