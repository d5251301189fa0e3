package com.github.kr328.clash.service.store

import android.app.Service

/**
 * The service's own store; the configuration module keeps one for its service.
 */
class ServiceStore(val service: Service)
