// Stand-in for the picker library's item-selected listener (obfuscated: a(index) = item selected).
package com.lvfq.pickerview.b;

public interface a_2 {

    void a(int index);
}
