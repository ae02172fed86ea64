package sm.xue.result;

/**
 * 收藏与关注 返回参数包装类
 */
public class FavFocusResult {

    public String code; // 结果编号 success, 成功
    public String description; // 描述
    public int iscollect; // 是否收藏
}
