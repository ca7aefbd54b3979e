package com.lorvevia.ergedd.ui.phone.adapter.listener;

/**
 * A tap on the exchange-code (charge center) row.
 */
public interface ExchangeCenterListener {
    void onExchangeCenter();
}
