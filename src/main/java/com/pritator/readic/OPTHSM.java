/*
 * Package-private enum of five constants: INIT_VAL and four named HSM operation steps.
 */
package com.pritator.readic;

enum OPTHSM {
    INIT_VAL,
    ID_iReadCardBas_HSM_Step1,
    ID_iWriteSSCardNo_Step1,
    ID_iReloadPIN_HSM_Step1,
    ID_iReloadPIN_HSM_Step2
}
