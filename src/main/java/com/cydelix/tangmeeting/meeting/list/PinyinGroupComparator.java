/*
 * Orders ConventionBean items by their group type string, using the collation rules of the Chinese
 * locale instead of plain code-point order.
 */
package com.cydelix.tangmeeting.meeting.list;

import com.cydelix.tangmeeting.bean.ConventionBean;

import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.Locale;

public class PinyinGroupComparator implements Comparator<ConventionBean> {

    private RuleBasedCollator collator = null;

    public PinyinGroupComparator() {
        super();
        collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);
    }

    @Override
    public int compare(ConventionBean bean1, ConventionBean bean2) {

        // The keys are only used to get back their source strings, so the result equals comparing
        // the two group types with the collator directly.
        CollationKey c1 = collator.getCollationKey(bean1.getGroupType());
        CollationKey c2 = collator.getCollationKey(bean2.getGroupType());

        // 按中文区域的排序规则比较两个分组类型
        return collator.compare(c1.getSourceString(), c2.getSourceString());
    }
}
