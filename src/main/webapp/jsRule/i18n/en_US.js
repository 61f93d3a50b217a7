var WFR_I18N = {
};
