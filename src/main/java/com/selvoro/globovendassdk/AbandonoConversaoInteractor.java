/*
 * Registers an abandoned conversion with the backend on a worker thread and reports the outcome
 * through an AbandonoConversaoCallback. The person and a Payment built from the order, store
 * product and package name are wrapped in a RegistrationObjRequest and sent through the shared Api
 * instance. Any reply other than HTTP 201, and any exception, is mapped to one fixed communication
 * error.
 */
package com.selvoro.globovendassdk;

import android.content.Context;
import android.util.Log;

import java.net.HttpURLConnection;

public class AbandonoConversaoInteractor {

    private static final String TAG = AbandonoConversaoInteractor.class.getSimpleName();
    private final Api api;

    public AbandonoConversaoInteractor() {
        api = Api.getInstance();
    }

    /**
     * startProcess runs on the caller's thread before any work is queued; resultSuccess and
     * resultFail run inside the posted task, after this method has returned.
     */
    public void registraAbandonoConversao(final Context context,
                                          final Person person,
                                          final String paymentOrder,
                                          final Long abandonoConversaoId,
                                          final String storeProduct,
                                          final AbandonoConversaoCallback callback) {
        callback.startProcess();
        // glbId and token are null, time and state are 0, and the developer payload is the build
        // flavor constant.
        final Payment payment = new Payment(null, storeProduct, context.getPackageName(), null, paymentOrder, 0, 0, BuildConfig.FLAVOR);
        final RegistrationObjRequest objRequest = new RegistrationObjRequest(person, payment);
        // Each call creates and starts a new worker thread; the task is posted only after start
        // and prepareHandler.
        WorkerThread workerThread = new WorkerThread("ABANDONO-CONVERSAO-INAPP");
        workerThread.start();
        workerThread.prepareHandler();
        workerThread.postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    GloboResponse response = api.registraAbandonoConversao(context, objRequest, abandonoConversaoId);

                    // Only 201 Created counts as success, so any other status, even 200, reports
                    // the communication error.
                    if (response.getCode() != HttpURLConnection.HTTP_CREATED) {
                        Log.e(TAG, "Falha ao registrar abandono conversão...");
                        callback.resultFail(
                                ComunicationError.title,
                                ComunicationError.description,
                                ComunicationError.footer,
                                ComunicationError.errorCode
                        );

                    } else {
                        // The body is parsed as a decimal long id; a null or non-numeric body
                        // throws NumberFormatException, which the catch below reports as the same
                        // failure.
                        callback.resultSuccess(new Long(response.getBody()));
                    }
                } catch (Exception e) {
                    // Any exception, from the request or the id parsing, is logged and reported
                    // with the same fixed error as a non-201 reply.
                    Log.e(TAG, "registraAbandonoConversao: " + e.getMessage(), e);
                    callback.resultFail(
                            ComunicationError.title,
                            ComunicationError.description,
                            ComunicationError.footer,
                            ComunicationError.errorCode
                    );
                }
            }
        });
    }

    /**
     * One fixed message set is used on every failure path, so callers cannot tell a network
     * exception from a rejected request; the error code is always 318.
     */
    static class ComunicationError {
        static final String title = "Erro de comunicação.";
        static final String description = "O pagamento não foi realizado. Por favor, verifique sua conexão e tente novamente mais tarde. Se o problema persistir, entre em contato através do nosso atendimento online ou do telefone 5555-0100 *.";
        static final String footer = "* Horário de atendimento: das 09 às 23h, exceto feriados. Custo de ligação local. Telefone disponível para capitais e cidades metropolitanas. Demais localidades, ligue 0800 555 0100 (este número não aceita ligações de telefone celular).";
        static final Integer errorCode = 318;
    }
}
