/*
 * Contract for a job search screen: option strings per OptionType, a two-dimensional data table,
 * and handling a chosen option index.
 */
package com.fenvonix.gelinparttime.RegExp;

import com.fenvonix.util.KeyUtil;

public interface JobSearchInterface {

    String[] getDatas(KeyUtil.OptionType type);

    String[][] getDatas();

    void optionAction(KeyUtil.OptionType type, int index);

}
