// Stand-in for canarinho's Validador (br.com.concretesolutions.canarinho, not served by Maven
// Central): the CPF validator. It reads the digits of the value (masked or not) and checks the
// two CPF check digits.
package br.com.concretesolutions.canarinho.validator;

public interface Validador {

    Validador CPF = new Validador() {
        @Override
        public boolean ehValido(String valor) {
            if (valor == null) {
                return false;
            }
            String digits = valor.replaceAll("[^0-9]", "");
            if (digits.length() != 11 || digits.chars().distinct().count() == 1) {
                return false;
            }
            return checkDigit(digits, 9) == digits.charAt(9) - '0'
                    && checkDigit(digits, 10) == digits.charAt(10) - '0';
        }

        /** Weights length+1 down to 2 over the first length digits; remainder < 2 gives 0. */
        private int checkDigit(String digits, int length) {
            int sum = 0;
            for (int i = 0; i < length; i++) {
                sum += (digits.charAt(i) - '0') * (length + 1 - i);
            }
            int rest = sum % 11;
            return rest < 2 ? 0 : 11 - rest;
        }
    };

    boolean ehValido(String valor);
}
