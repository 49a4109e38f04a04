/*
 * Contract for supplying option strings per OptionType and acting on the chosen option index.
 */
package com.fenvonix.gelinparttime.RegExp;

import com.fenvonix.util.KeyUtil;

public interface JobSettingOptionInterface {

    String[] getDatas(KeyUtil.OptionType type);

    void optionAction(KeyUtil.OptionType type, int index);

}
