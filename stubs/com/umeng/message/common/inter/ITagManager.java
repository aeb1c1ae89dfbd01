// Stand-in for the push SDK's tag manager type.
package com.umeng.message.common.inter;

public interface ITagManager {
    class Result {
    }
}
