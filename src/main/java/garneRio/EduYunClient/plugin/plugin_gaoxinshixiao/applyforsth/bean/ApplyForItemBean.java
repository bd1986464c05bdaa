/*
 * Wraps one row of the application list, filled from one JSON object of the server reply, where
 * missing keys become 0 or an empty string through optInt and optString. updateStatus lets the
 * list show the result of an operation locally, without reloading.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean;

import org.json.JSONObject;

public class ApplyForItemBean {
  public int id;
  public int order_id;
  public String apply_number;
  public String item_name;
  public String apply_from;
  public String tel;
  public String create_time;
  public int status;
  public String status_mes;
  public int button_status;
  public ApplyForItemBean(JSONObject jsonObject){
    id=jsonObject.optInt("id");
    order_id=jsonObject.optInt("order_id");
    apply_number=jsonObject.optString("apply_number");
    item_name = jsonObject.optString("item_name");
    apply_from = jsonObject.optString("apply_from");
    tel = jsonObject.optString("tel");
    create_time = jsonObject.optString("create_time");
    status = jsonObject.optInt("status");
    status_mes = jsonObject.optString("status_mes");
    button_status = jsonObject.optInt("button_status");
  }

  /**
   * Maps an operation code to the row's new state: opt 0 gives status 3, opt 1 gives status 1, and
   * opt 2 gives status 2. Each of these sets button_status to 0, so the list then hides the row's
   * action button. Any other opt leaves the bean unchanged.
   */
  public void updateStatus(int opt){
    switch (opt){
      case 0:{
        status = 3;//已取消
        status_mes = "已取消";
        button_status = 0;
      }break;
      case 1:{//同意
        status = 1;
        status_mes = "审核通过";
        button_status = 0;
      }break;
      case 2:{//拒绝
        status = 2;
        status_mes = "审核不通过";
        button_status = 0;
      }break;
    }
  }
}
